/*
 * Shows one shop's details and lets the user bookmark it, navigate to it, e-mail it or call it.
 * onCreate takes the Shop passed under ARGS and replaces it with the record fetched from
 * ShopDataSource by its id. onCreateView inflates the layout and wires each icon and its matching
 * text view to the same handler, and onViewCreated fills the texts and sets the star icon without
 * a message. Every click handler returns at once when no shop was passed.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.FavouriteShopDataSource;
import com.jalvanor.identikolor.db.ShopDataSource;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.utils.HUDManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ShopDetailsFragment extends Fragment {

    /**
     * Argument key under which the caller stores a Shop; onCreate reads it back with a cast to
     * Shop.
     */
    public static final String ARGS = "ShopDetailFragment_arg";

    private Activity activity;
    private ShopDataSource shopds;
    /**
     * Stays null when the arguments lack ARGS, and then the texts keep their layout defaults and
     * every click does nothing.
     */
    private Shop currentShop;
    private ImageView topImage;
    private TextView nameTxt;
    private TextView addressTxt;
    private TextView phoneTxt;
    private TextView emailTxt;
    private FloatingActionButton bookBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopds = new ShopDataSource(getActivity());
        if(getArguments() != null && getArguments().containsKey(ARGS)){
            // The passed object only supplies the id; the next line swaps it for the data source's
            // record.
            currentShop = (Shop) getArguments().get(ARGS);
            currentShop = shopds.getById(currentShop.getId());
        }
        // Kept for the HUD messages shown in setBookmarkAction.
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_shop_details, container, false);
        topImage = view.findViewById(R.id.top_image);
        nameTxt = view.findViewById(R.id._name);
        addressTxt = view.findViewById(R.id._address);
        phoneTxt = view.findViewById(R.id._phone);
        emailTxt = view.findViewById(R.id._email);

        bookBtn = view.findViewById(R.id.fab);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentShop == null) return;
                // The flag is flipped first, so the branches below and setBookmarkAction read the
                // new state.
                currentShop.setBookmark(!currentShop.isBookmark());
                FavouriteShopDataSource favShopDs = new FavouriteShopDataSource(getActivity());

                if(currentShop.isBookmark()){
                    // Bookmarking stores this shop's id as the favourite id, and clearing writes
                    // "0" in its place.
                    favShopDs.updateFavouriteShopId(currentShop.getId());
                }else{
                    favShopDs.updateFavouriteShopId("0");
                }
                // true makes setBookmarkAction show a set or unset confirmation along with the
                // icon change.
                setBookmarkAction(currentShop.isBookmark(), true);
            }
        });

        //navigation button
        View navigationBox = view.findViewById(R.id.navigation_image);
        navigationBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationSelected();
            }
        });

        // The address text opens navigation just like the navigation icon.
        addressTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationSelected();
            }
        });

        //email button
        View emailBox = view.findViewById(R.id.email_image);
        emailBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailSelected();
            }
        });
        emailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailSelected();
            }
        });

        //phone button
        View phoneBox = view.findViewById(R.id.call_image);
        phoneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneSelected();
            }
        });
        phoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneSelected();
            }
        });

        return view;

    }

    private void navigationSelected(){
        if(currentShop == null) return;
        // The URI carries "latitude,longitude" as its query: a shop at 45.1 and 9.2 gives
        // google.navigation:q=45.1,9.2. It is started directly, without a chooser.
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + currentShop.getLatitude() + "," + currentShop.getLongitude())));
    }

    private void emailSelected(){
        if(currentShop == null) return;
        // An empty e-mail does nothing; otherwise the shop's address goes into EXTRA_EMAIL as a
        // one-element array, with a fixed subject, behind a chooser.
        if(!currentShop.getEmail().isEmpty()){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_info_subject));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{currentShop.getEmail()});
            startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser_title)));
        }
    }

    private void phoneSelected(){

        if(currentShop == null) return;
        // An empty phone does nothing. Otherwise "+39 (02) 123-45" is reduced to tel:+390212345,
        // and ACTION_DIAL only fills in the dialer without placing the call.
        if(!currentShop.getPhone().isEmpty()){
            // keep only digits, '+' and '|' for the dialer
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentShop.getPhone().replaceAll("[^0-9|\\+]","")));
            startActivity(i);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the text views are already bound here.
        if(currentShop != null){
            nameTxt.setText(currentShop.getName());
            addressTxt.setText(currentShop.getAddress());
            phoneTxt.setText(currentShop.getPhone());
            emailTxt.setText(currentShop.getEmail());

            // false sets only the starting icon, without a confirmation message.
            setBookmarkAction(currentShop.isBookmark(), false);
        }

    }

    /**
     * Picks the filled or outline star for bookBtn from isBookmarked and, only when needHud is
     * true, shows a short HUD message. It uses bookBtn, so it must run after onCreateView.
     */
    private void setBookmarkAction(boolean isBookmarked, boolean needHud) {

        if (isBookmarked){

            bookBtn.setImageResource(R.drawable.round_star_white_36);

            if(needHud) {
                HUDManager toast = HUDManager.makeToast(activity, R.string.shop_bookmark_set, Toast.LENGTH_SHORT);
                toast.show();
            }
        }else {
            bookBtn.setImageResource(R.drawable.round_star_border_white_36);

            if(needHud) {
                HUDManager toast = HUDManager.makeToast(activity, R.string.shop_bookmark_unset, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
