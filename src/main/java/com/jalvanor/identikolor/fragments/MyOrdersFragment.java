/*
 * Shows the signed-in user's web orders in a list that can be reloaded from the options menu.
 * After the view is built, an empty list is installed on the UI thread and fetchOrders is called.
 * fetchOrders authorizes with the stored credentials and saves the updated user information, then
 * getWebOrders requests the orders. One progress dialog is handed through both requests and
 * dismissed on every success and failure path; failures show a toast and leave the list unchanged.
 * On success, data is replaced and a new adapter is set on the UI thread, so item clicks index the
 * same list the rows come from.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.MyOrdersAdapter;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.GetOrdersServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.ProgressDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersFragment extends Fragment
{
	/**
	 * Replaced, never changed in place, by each successful fetch; the adapter is rebuilt each
	 * time.
	 */
	private List<Order> data;
	
	private Activity activity;
	private MyOrdersAdapter adapter;
	
	private View emptyPage;
	private ListView list;
	
	private  int SEND_WEB_ORDER_ACTIVITY = 162;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		this.activity = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.my_orders_list, container, false);
		
		this.emptyPage = view.findViewById(R.id.emptystate_page);
		
		this.list = (ListView) view.findViewById(R.id.my_orders_list);
		this.list.setTextFilterEnabled(false);
		this.list.setDivider(null);
		this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes data, which is the list the current adapter was built on.
				Order order = MyOrdersFragment.this.data.get(position);
				
				// The check uses getActivity(), but the event goes to the activity cached in
				// onCreate.
				if (MyOrdersFragment.this.getActivity() instanceof EventListener)
				{
					EventListener listener = (EventListener)MyOrdersFragment.this.activity;
					EventDelegate delegate = new EventDelegate("ON_SHOW_WEB_ORDER_SUMMARY", this, order);
					listener.onEventDispatch(delegate);
				}
			}	
		});
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// An empty list first makes updateLayout show the empty page while the orders
				// load.
				data = new ArrayList<Order>();
				if (MyOrdersFragment.this.getActivity() != null)
				{
					MyOrdersFragment.this.getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							MyOrdersFragment.this.updateLayout();
							
							adapter = new MyOrdersAdapter(getActivity(), MyOrdersFragment.this.data);
							list.setAdapter(adapter);
							
							// The first fetch starts only after the empty adapter is in place.
							MyOrdersFragment.this.fetchOrders();
						}
					});
				}
			}
		});
		thread.start();
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		this.getActivity().setTitle(this.getString(R.string.my_orders));
	}
	
	private void updateLayout()
	{
		// data must be non-null here; it is set before every call.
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.my_orders_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.menu_reload);
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_reload)
		{
			
			// Reload repeats the whole sequence, including authorization and a new progress
			// dialog.
			this.fetchOrders();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void fetchOrders()
	{
		// The stored user information supplies every credential sent for authorization.
		final UserInformationDataSource uids = new UserInformationDataSource(this.activity);
		final UserInformation user = uids.getInformations();
		
        final ProgressDialog progressDialog = ProgressDialogAdapter.showProgressDialog(this.activity, this.getString(R.string.my_orders), this.getString(R.string.getting_orders));
        
        // Authorize first, then load the orders with the refreshed token
        RestServices.authorizeService(
    		new RunnableBlock()
    		{
				@Override
				public void run(Object... args)
				{
					// Success requires exactly one LoginServiceResponse argument; anything else
					// counts as a bad reply and shows the generic error toast.
					if (args.length == 1 && args[0] instanceof LoginServiceResponse)
					{
						LoginServiceResponse loginServiceResponse = (LoginServiceResponse)args[0];
						LoginServiceResponse.Status status = loginServiceResponse.getStatus();
						if (status.equals(LoginServiceResponse.Status.OK))
						{
							// The user is updated from the login reply and saved before
							// getWebOrders reads user.getToken(), so the orders request uses what
							// the reply wrote.
							user.readDataFromLoginResponse(loginServiceResponse);
							uids.update(user);
							
							MyOrdersFragment.this.getWebOrders(user, progressDialog);
						}
						else
						{
							// The isShowing guard avoids dismissing a dialog that is already
							// closed.
							if (progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							// A non-OK status is inserted into the format string, so the toast
							// names it.
							HUDManager.makeToast(MyOrdersFragment.this.activity, String.format(MyOrdersFragment.this.getString(R.string.status_returned_getorders_service), status), Toast.LENGTH_SHORT).show();
						}	
					}
					else
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						HUDManager.makeToast(MyOrdersFragment.this.activity, R.string.error_returning_getorders_service, Toast.LENGTH_SHORT).show();
					}
				}
    		},
    		new RunnableBlock()
    		{
				// Failure callback for the authorization call itself; it ends the sequence with an
				// error toast.
				@Override
				public void run(Object... args)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					HUDManager.makeToast(MyOrdersFragment.this.activity, R.string.error_calling_getorders_service, Toast.LENGTH_SHORT).show();
				}
    		},
    		user.getEmail(),
    		user.getPasswordSHA1(),
    		user.getToken(),
    		user.getLoginType().getValue(),
    		user.getSocialToken()
        );
	}
	
	private void getWebOrders(UserInformation user, final ProgressDialog progressDialog)
	{
		RestServices.getWebOrders(new RunnableBlock()
		{
			@Override
			public void run(Object... args)
			{
				// Same reply check as authorization: exactly one GetOrdersServiceResponse
				// argument, otherwise the generic error toast.
				if (args.length == 1 && args[0] instanceof GetOrdersServiceResponse)
				{
					GetOrdersServiceResponse ordersServiceResponse = (GetOrdersServiceResponse)args[0];
					GetOrdersServiceResponse.Status status = ordersServiceResponse.getStatus();
					if (status.equals(GetOrdersServiceResponse.Status.OK))
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						
						// data is assigned inside the callback, but the list and layout are
						// touched only inside runOnUiThread below.
						MyOrdersFragment.this.data = ordersServiceResponse.getOrders();
						
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// A new adapter is needed because data is now a different list
								// object.
								adapter = new MyOrdersAdapter(MyOrdersFragment.this.getActivity(), MyOrdersFragment.this.data);
								MyOrdersFragment.this.list.setAdapter(adapter);
								
								MyOrdersFragment.this.updateLayout();
							}
						});
					}
					else
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						HUDManager.makeToast(MyOrdersFragment.this.activity, String.format(MyOrdersFragment.this.getString(R.string.status_returned_getorders_service), status), Toast.LENGTH_SHORT).show();
					}	
				}
				else
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					HUDManager.makeToast(MyOrdersFragment.this.activity, R.string.error_returning_getorders_service, Toast.LENGTH_SHORT).show();
				}
			}
		},
		new RunnableBlock()
		{
			@Override
			public void run(Object... args)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// Failure of the orders call itself closes the progress dialog and shows an error
				// toast.
				HUDManager.makeToast(MyOrdersFragment.this.activity, R.string.error_calling_getorders_service, Toast.LENGTH_SHORT).show();
			}
		},
		user.getToken());
	}
}
