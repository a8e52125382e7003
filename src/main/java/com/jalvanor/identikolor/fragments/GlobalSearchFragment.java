/*
 * Searches colors and products by name as the user types, and shows the matches in one mixed list
 * whose taps become events for the host activity. Each non-empty text change runs fetchData on a
 * new background thread. Back on the UI thread, it replaces data, calls updateLayout and builds a
 * new GlobalSearchAdapter, so data and the adapter's rows stay in step for the position lookup in
 * onItemClick. onCreateView first installs an empty list the same way, so updateLayout always has
 * data to read. The activity cached in onCreate is used for the data sources, the keyboard and
 * event dispatch.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.GlobalSearchAdapter;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.db.ProductDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends Fragment
{
	/**
	 * Holds Color and Product objects mixed together; it is only ever replaced, together with the
	 * adapter built on it, on the UI thread.
	 */
	private List<Object> data;
	
	private Activity activity;
	private GlobalSearchAdapter adapter;
	
	private View emptyPage;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.activity = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fr_global_search, container, false);
		
		final EditText searchField = (EditText) view.findViewById(R.id.search_field);
		
		this.emptyPage = view.findViewById(R.id.emptystate_page);
		
		this.list = (ListView) view.findViewById(R.id.results_list);
		this.list.setTextFilterEnabled(false);
		this.list.setDivider(null);
		this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		searchField.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Clearing the field starts no search, so the last results stay on screen.
				if (s.length() != 0)
				{
					final String searchString = s.toString();
					// Search runs off the UI thread, results are shown back on it
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Each keystroke starts its own thread, so several searches can be
							// running at once.
							final List<Object> found = fetchData(searchString);
							// If the fragment was detached while searching, the results are
							// discarded.
							if (GlobalSearchFragment.this.getActivity() != null)
							{
								GlobalSearchFragment.this.getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Results of an older text that finish late are dropped, and
										// data is replaced here, together with the adapter it feeds.
										if (!searchString.equals(searchField.getText().toString()))
										{
											// For example, if the search for "re" finishes after
											// the field already reads "red", its results are
											// thrown away here.
											return;
										}
										data = found;
										GlobalSearchFragment.this.updateLayout();

										adapter = new GlobalSearchAdapter(activity, data);
										list.setAdapter(adapter);
									}
								});
							}
						}
					});
					thread.start();
				}
			}
			
		});
		
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Any tap on a result first closes the keyboard, but only when some view in the
				// activity holds focus.
				InputMethodManager inputManager = (InputMethodManager) GlobalSearchFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (GlobalSearchFragment.this.activity.getCurrentFocus() != null)
				{
					inputManager.hideSoftInputFromWindow(GlobalSearchFragment.this.activity.getCurrentFocus().getWindowToken(), 0);
				}
				
				// Valid because data is the same list the current adapter was built from.
				Object item = GlobalSearchFragment.this.data.get(position);
				if (item instanceof Color)
				{
					Color color = (Color)item;
					// A color with no grid (fkgrid 0) is linked to a product: the product is
					// loaded and sent with the color id. A join product id of 0 sends nothing.
					if (color.getFkgrid() == 0)
					{
						ProductDataSource dataSource = new ProductDataSource(GlobalSearchFragment.this.activity);
						if (color.getJoinProductId() != 0)
						{
							Product p = dataSource.getByKey(color.getJoinProductId());
							Object[] objs = new Object[] { p, color.getId() };
							// Events go out only when the host activity implements EventListener;
							// otherwise the tap only closes the keyboard.
							if (GlobalSearchFragment.this.activity instanceof EventListener)
							{
								EventListener listener = (EventListener)GlobalSearchFragment.this.activity;
								// Here `this` is the click listener, not the fragment, so the
								// listener is passed to the event as its sender.
								EventDelegate eventDelegate = new EventDelegate("on_decorative_product_choosen", this, objs);
								listener.onEventDispatch(eventDelegate);
							}
						}
					}
					else
					{
						// A grid color is sent with its grid and its id, except when fkcolorcard
						// is -1, which sends nothing.
						if (color.getFkcolorcard() != -1)
						{
							ColorGridDataSource dataSource = new ColorGridDataSource(GlobalSearchFragment.this.activity);
							ColorGrid grid = dataSource.getByKey(color.getFkgrid());

					        if (GlobalSearchFragment.this.activity instanceof EventListener)
					        {
					        	EventListener listener = (EventListener)GlobalSearchFragment.this.activity;
					        	
					        	Object[] objs = new Object[] { grid, color.getId() };
					        	EventDelegate delegate = new EventDelegate("Acquire_from_catalog", this, objs);
					        	listener.onEventDispatch(delegate);
					        }
						}
					}
				}  
				
				if (item instanceof Product)
				{
					Product searchProduct = (Product)item;
					ProductDataSource productDataSource = new ProductDataSource(GlobalSearchFragment.this.activity);
					// The product is reloaded by its id, and no event is sent when no row comes
					// back.
					Product p = productDataSource.getByKey(searchProduct.getId());
					if (p != null)
					{
						if (GlobalSearchFragment.this.activity instanceof EventListener)
						{
							EventListener listener = (EventListener)GlobalSearchFragment.this.activity;
							EventDelegate delegate = new EventDelegate("on_show_product_infO", this, p);
							listener.onEventDispatch(delegate);
						}
					}
				}
			}
			
		});
		
		this.list.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputMethodManager inputManager = (InputMethodManager) GlobalSearchFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        
		        // Returning false lets the list still scroll and handle item clicks after the
		        // keyboard is hidden.
		        return false;
			}
			
		});
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Starting with an empty list makes updateLayout show the empty page, and gives
				// onItemClick and updateLayout a non-null list before any search.
				data = new ArrayList<Object>();
				if (GlobalSearchFragment.this.getActivity() != null)
				{
					GlobalSearchFragment.this.getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							GlobalSearchFragment.this.updateLayout();

							adapter = new GlobalSearchAdapter(activity, data);
							list.setAdapter(adapter);
						}
					});
				}
			}
		});
		thread.start();
	    
	    // The field takes focus and the keyboard is forced open so the user can type at once.
	    searchField.requestFocus();
	    InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		this.activity.setTitle(R.string.action_global_search);
	}
	
	/**
	 * Requires data to be set. An empty list hides the list and shows the empty-state page;
	 * otherwise the reverse.
	 */
	private void updateLayout()
	{
		if (this.data.size() == 0)
		{
			this.emptyPage.setVisibility(View.VISIBLE);
			this.list.setVisibility(View.GONE);
		}
		else
		{
			this.emptyPage.setVisibility(View.GONE);
			this.list.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on a worker thread and returns a new list. Colors are added before products, so all
	 * color matches come first in the list.
	 */
	private List<Object> fetchData(String s)
	{
		Log.i("EURO_FORM_APP", "3. FETCH DATA");
		
		List<Object> data = new ArrayList<Object>();
		ColorDataSource colorDatasource = new ColorDataSource(this.activity);
		ProductDataSource productDatasource = new ProductDataSource(this.activity);
		
		data.addAll(colorDatasource.searchColorsByName(s));
		data.addAll(productDatasource.searchProductsByName(s));
		
		Log.i("EURO_FORM_APP", "4. RETURN DATA");
		
		return data;
	}
}
