/*
 * Lists the paint products available for a Color passed in the arguments, and lets the user pick
 * one. On each resume a background thread loads the products, then the UI thread installs a
 * ProductComparisonAdapter that reports clicks back to this fragment. A click stores the chosen
 * product on the color. If the product changed, the click also marks the cart model dirty and logs
 * the color. Every click then dispatches an event to the hosting activity, which must implement
 * EventListener.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ProductComparisonAdapter;
import com.jalvanor.identikolor.db.ProductDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.Clickable;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.ColorLogger;

import java.util.ArrayList;
import java.util.List;

public class ProductComparisonFragment extends Fragment implements Clickable {

    /**
     * Captured in onCreate so the background thread can use it without calling getActivity off the
     * UI thread.
     */
    private Activity activity;
    private View emptyPage;
    private RecyclerView listView;
    private LinearLayoutManager listViewLayout;
    private ProductComparisonAdapter adapter;
    private List<Product> productsList;
    /**
     * Argument key for the serialized Color.
     */
    public static final String ARGS = "color";
    /**
     * This object is modified directly when a product is clicked.
     */
    private Color selectedColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ARGS)) {
            selectedColor = (Color)getArguments().getSerializable(ARGS);
        }
        // Stays an empty list until the first load replaces it.
        productsList = new ArrayList<>();
        activity = getActivity();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_product_comparison, container, false);

        emptyPage = view.findViewById(R.id.emptystate_page);
        listView = view.findViewById(R.id.products_list);
        DividerItemDecoration hzDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        listViewLayout = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(listViewLayout);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();

        // A new thread is started on every resume, so the list is reloaded each time the page
        // returns to the foreground.
        Thread getProducts = new Thread(new Runnable() {
            @Override
            public void run() {
                ProductDataSource pr = new ProductDataSource(activity);
                // The list is assigned on the worker thread and then read inside the UI runnable
                // that follows.
                ProductComparisonFragment.this.productsList = pr.getPaintProductsForColor(selectedColor);
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update when the fragment has detached before the load
                            // finished.
                            if(getActivity() != null) {
                                ProductComparisonFragment.this.adapter = new ProductComparisonAdapter(ProductComparisonFragment.this.activity, productsList, ProductComparisonFragment.this);
                                ProductComparisonFragment.this.listView.setAdapter(adapter);
                                updateLayout();
                                // Rebuilds the menu now that the list contents are known.
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    });
                }
            }
        });
        getProducts.start();
    }

    protected void setTitle() {
        getActivity().setTitle(getString(R.string.choose_product));
    }

    private void updateLayout() {
        // An empty result shows the empty-state page instead of the list.
        if (productsList.size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(Object o) {
        // Any click object that is not a Product leaves p null, which clears the color's selected
        // product if it had one.
        Product p = null;
        if (o instanceof Product) {
            p = (Product)o;
        }
        // The color is unchecked on every click, whether or not the product changes.
        selectedColor.setChecked(false);
        Product prev = selectedColor.getSelectedProduct();
        // This is a reference comparison. Clicking the same Product instance again skips the dirty
        // flag, the update and the log.
        if(prev != p){
            //il colore che è stato passato è stato modificato e va aggiornato
            KartModel.getInstance().setDirty(true);
            selectedColor.setSelectedProduct(p);
            UserInformationDataSource uids = new UserInformationDataSource(activity);
            // The log uses the stored user information when present, and otherwise falls back to
            // the guest user.
            UserInformation ui = uids.isInformazionsPresent() ? uids.getInformations() : uids.getGuestUser();
            ColorLogger.logColor(selectedColor, ui);
        }
        // The event is dispatched on every click; the cast fails if the activity does not
        // implement EventListener.
        EventDelegate ed = new EventDelegate("on_product_for_color_choosen", this, null);
        ((EventListener)activity).onEventDispatch(ed);
    }
}
