/*
 * Detail page for a Product passed as a serialized argument. It fills the image, name, category
 * and long description, and hides each web or document row whose value is null. The row buttons
 * open the web address, or a document through an online viewer, with ACTION_VIEW intents. onCreate
 * sets the transitions, and onViewCreated gives the image a shared-element name built from the
 * product id. The home action pops the back stack.
 */
package com.jalvanor.identikolor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Product;

public class ProductInfoFragment extends Fragment {

    private FragmentActivity activity;
    private ImageView image;
    /**
     * Row containers, each hidden as a whole when its address is null.
     */
    private View url, docAmb, docTec, docBro, docSic;
    private TextView name, category, descriptionLong, urlLabel, docAmbLabel, docTecLabel, docBroLabel, docSicLabel;
    private Button urlButton, docAmbButton, docTecButton, docBroButton, docSicButton;

    public static final String ARGS = "product_info_fr_product";
    /**
     * Prefix for the online document viewer; each document address is appended to it as is,
     * without encoding.
     */
    private static final String GDRIVE_PDF_VIEWER_URL = "http://docs.google.com/viewer?url=";
    private Product product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null && getArguments().containsKey(ARGS)) {
            product = (Product)getArguments().getSerializable(ARGS);
        }
        setHasOptionsMenu(false);
        // The shared element enters with R.transition.change, while the rest of the page fades.
        setSharedElementEnterTransition(TransitionInflater.from(activity).inflateTransition(R.transition.change));
        setExitTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        setEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
        Transition change = TransitionInflater.from(getContext()).inflateTransition(R.transition.change);
        // This call replaces the fade set on the line above, so the reenter transition is
        // R.transition.change.
        setReenterTransition(change);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.fr_product_info, container, false);
        image = p.findViewById(R.id.product_image);
        name = p.findViewById(R.id.product_name);
        category = p.findViewById(R.id.product_category);
        descriptionLong = p.findViewById(R.id.product_description_long);
        url = p.findViewById(R.id.product_url);
        urlLabel = p.findViewById(R.id.product_url_label);
        urlButton = p.findViewById(R.id.product_url_button);
        docAmb = p.findViewById(R.id.product_doc_amb);
        docAmbLabel = p.findViewById(R.id.product_doc_amb_label);
        docAmbButton = p.findViewById(R.id.product_doc_amb_button);
        docTec = p.findViewById(R.id.product_doc_tec);
        docTecLabel = p.findViewById(R.id.product_doc_tec_label);
        docTecButton = p.findViewById(R.id.product_doc_tec_button);
        docBro = p.findViewById(R.id.product_doc_bro);
        docBroLabel = p.findViewById(R.id.product_doc_bro_label);
        docBroButton = p.findViewById(R.id.product_doc_bro_button);
        docSic = p.findViewById(R.id.product_doc_sic);
        docSicLabel = p.findViewById(R.id.product_doc_sic_label);
        docSicButton = p.findViewById(R.id.product_doc_sic_button);

        // Reads the product from the arguments without a null check.
        image.setImageBitmap(product.getImg());
        name.setText(product.getName());
        category.setText(product.getCategoryName());
        descriptionLong.setText(product.getLongDescription());
        // Only null hides a row; an empty string still shows it, with a button that opens an empty
        // address.
        if(product.getUrlWeb() == null){
            url.setVisibility(View.GONE);
        }
        if(product.getDocAmb() == null){
            docAmb.setVisibility(View.GONE);
        }
        if(product.getDocTec() == null){
            docTec.setVisibility(View.GONE);
        }
        if(product.getDocSic() == null){
            docSic.setVisibility(View.GONE);
        }
        if(product.getDocBro() == null){
            docBro.setVisibility(View.GONE);
        }
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(product.getUrlWeb()));
                startActivity(i);
            }
        });
        docAmbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri yourUri = Uri.parse(GDRIVE_PDF_VIEWER_URL + product.getDocAmb());
                //testo
                i.setDataAndType(yourUri, "text/html");
                startActivity(i);
            }
        });
        docTecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri yourUri = Uri.parse(GDRIVE_PDF_VIEWER_URL + product.getDocTec());
                i.setDataAndType(yourUri, "text/html");
                startActivity(i);
            }
        });
        docSicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri yourUri = Uri.parse(GDRIVE_PDF_VIEWER_URL + product.getDocSic());
                i.setDataAndType(yourUri, "text/html");
                startActivity(i);
            }
        });
        docBroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri yourUri = Uri.parse(GDRIVE_PDF_VIEWER_URL + product.getDocBro());
                i.setDataAndType(yourUri, "text/html");
                startActivity(i);
            }
        });

        LinearLayout linksPanel = p.findViewById(R.id.links_panel);
        NestedScrollView descLsv = p.findViewById(R.id.product_description_long_scrollview);
        // The links panel is forced visible whatever the layout declares.
        linksPanel.setVisibility(View.VISIBLE);
        return p;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transition name is the product id as a string, for example 42 becomes "42", and it
        // must match the name on the source view.
        image.setTransitionName(product.getId() + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    protected void setTitle() {
        if(product != null){
            activity.setTitle(product.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // executePendingTransactions makes the pop take effect immediately instead of on
                // the next frame.
                getFragmentManager().popBackStack();
                getFragmentManager().executePendingTransactions();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
