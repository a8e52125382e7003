/*
 * Shows one page of a paint-scene preview: a stock scene bitmap from the arguments, tinted with
 * the color currently selected in a Colorable host. The host is the activity or the parent
 * fragment, chosen by an argument flag. onCreate reads the arguments, then onCreateView binds the
 * views and resolves the host before the first render, because refreshImage reads both. refresh()
 * simply runs the same render again. The full-screen button copies the current layers into the
 * shared PaintSceneFullScreenData singleton and then starts SceneFullScreen with a shared-element
 * transition.
 */
package com.jalvanor.identikolor.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.SceneFullScreen;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.interfaces.Refreshable;
import com.jalvanor.identikolor.models.PaintSceneFullScreenData;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

public class PaintSceneScrollViewPageFragmentStockImage extends Fragment implements Refreshable {

    /**
     * Parcelable read from the "scenedayres" argument; its bitmap is the base scene. It is null
     * when the key is absent.
     */
    private PaintScenePreviewsModel sceneDayRes;
    private ImageView imageDay;
    private View decorativeColorBg;
    private ImageView decorativeTexture;
    private ViewGroup view;
    private ImageView colorImageView;
    /**
     * Supplies the selected color for each render. It is null when the chosen host does not
     * implement Colorable, and then no tint is applied.
     */
    private Colorable parent;
    /**
     * True only when the "parent_is_activity" argument is exactly 1. It decides where the host is
     * looked up and whether the full-screen button is shown.
     */
    private boolean parentIsActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sceneDayRes = getArguments().containsKey("scenedayres") ? getArguments().getParcelable("scenedayres") : null;
            // A missing key or any other int, such as 0 or 2, leaves the flag false, so the parent
            // fragment is used.
            parentIsActivity = getArguments().containsKey("parent_is_activity") && getArguments().getInt("parent_is_activity") == 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup)inflater.inflate(R.layout.fr_paint_scene_preview_scroll_view_item_stockimage, container, false);
        imageDay = view.findViewById(R.id.image);
        decorativeColorBg = view.findViewById(R.id.decorative_color);
        decorativeTexture = view.findViewById(R.id.decorative_texture);
        colorImageView = view.findViewById(R.id.color_image);
        //check che il parent sia un activity o un fragment
        if(parentIsActivity){
            // instanceof is false for a null activity too, so parent ends up null rather than
            // throwing.
            parent = getActivity() instanceof Colorable ? (Colorable)getActivity() : null;
        }else{
            parent = getParentFragment() instanceof Colorable ? (Colorable)getParentFragment() : null;
        }
        // The first render must come after parent is resolved, or the color branch would be
        // skipped.
        refreshImage();
        return view;
    }

    private void refreshImage(){

        // Looked up on each render so that the click listener below can capture it as a shared
        // element.
        final ImageView imageOverlay = view.findViewById(R.id.image_overlay);
        final ImageButton showSceneFullScreen = view.findViewById(R.id.show_scene_fullscreen);
        if(parentIsActivity) showSceneFullScreen.setVisibility(View.GONE);
        // Each render installs a new listener, replacing the one set by the previous refresh.
        showSceneFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch full screen
                if(getActivity() instanceof EventListener){
                    //imposta il drawable da mostrare in full screen flush dei valori precedenti
                    PaintSceneFullScreenData.getInstance().setImageDay(null);
                    PaintSceneFullScreenData.getInstance().setImageDayBgColor(0);
                    // All fields are cleared before the capture because the setters below run only
                    // when a drawable exists. Without this reset, a texture or color image from an
                    // earlier scene would carry into this launch.
                    PaintSceneFullScreenData.getInstance().setDecorativeTexture(null);
                    PaintSceneFullScreenData.getInstance().setDecorativeColor(0);
                    PaintSceneFullScreenData.getInstance().setImageOverlay(null);
                    PaintSceneFullScreenData.getInstance().setColorImage(null);
                    // Posting to the view's queue defers the capture and the launch until after
                    // the click has been handled, on the UI thread.
                    imageDay.post(new Runnable() {
                        @Override
                        public void run() {
                            // The casts rely on refreshImage: setImageBitmap yields a
                            // BitmapDrawable, and setBackgroundColor yields a ColorDrawable
                            // background.
                            PaintSceneFullScreenData.getInstance().setImageDay(((BitmapDrawable)imageDay.getDrawable()).getBitmap());
                            ColorDrawable bgImageDay = (ColorDrawable)imageDay.getBackground();
                            PaintSceneFullScreenData.getInstance().setImageDayBgColor(bgImageDay.getColor());
                            // The texture and color layers may be empty after refreshImage cleared
                            // them, hence the null checks.
                            BitmapDrawable bdDecorativeTexture = (BitmapDrawable)decorativeTexture.getDrawable();
                            if(bdDecorativeTexture != null){
                                PaintSceneFullScreenData.getInstance().setDecorativeTexture(bdDecorativeTexture.getBitmap());
                            }
                            ColorDrawable bgDecorativeColor = (ColorDrawable)decorativeColorBg.getBackground();
                            if(bgDecorativeColor != null) PaintSceneFullScreenData.getInstance().setDecorativeColor(bgDecorativeColor.getColor());
                            // The bitmap from colorImageView is stored with setColorImage;
                            // setImageOverlay keeps the null set above.
                            BitmapDrawable bdImageOverlay = (BitmapDrawable)colorImageView.getDrawable();
                            if(bdImageOverlay != null) PaintSceneFullScreenData.getInstance().setColorImage(bdImageOverlay.getBitmap());

                            //setta le transitioni verso la nuova view
                            Intent fullScreenIntent = new Intent(getActivity(), SceneFullScreen.class);
                            // Transition names are assigned just before launch, and each pair
                            // below reuses the name just set.
                            decorativeColorBg.setTransitionName(getString(R.string.texture_bg_transition));
                            decorativeTexture.setTransitionName(getString(R.string.texture_transition));
                            showSceneFullScreen.setTransitionName(getString(R.string.fullscreen_btn_transition));
                            imageDay.setTransitionName(getString(R.string.image_transition));
                            imageOverlay.setTransitionName(getString(R.string.image_overlay_transition));
                            colorImageView.setTransitionName(getString(R.string.color_image_transition));
                            Pair<View, String> imageDayPair = Pair.create(imageDay, imageDay.getTransitionName());
                            Pair<View, String> decorativeColorPair = Pair.create(decorativeColorBg, decorativeColorBg.getTransitionName());
                            Pair<View, String> decorativeTexturePair = Pair.create(decorativeTexture, decorativeTexture.getTransitionName());
                            Pair<View, String> showSceneFullScreenPair = Pair.create(showSceneFullScreen, showSceneFullScreen.getTransitionName());
                            Pair<View, String> imageOverlayPair = Pair.create(imageOverlay, imageOverlay.getTransitionName());
                            Pair<View, String> colorImagePair = Pair.create(colorImageView, colorImageView.getTransitionName());
                            // Six views take part as shared elements in the animation into
                            // SceneFullScreen.
                            ActivityOptionsCompat options = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(getActivity(), imageDayPair, decorativeColorPair, decorativeTexturePair, showSceneFullScreenPair, imageOverlayPair, colorImagePair);
                            //Start the Intent
                            startActivityForResult(fullScreenIntent, 0, options.toBundle());
                        }
                    });
                }
            }
        });
        // Every layer is reset first, so a layer from the previously selected color does not
        // remain visible after refresh.
        imageDay.setImageBitmap(sceneDayRes.getBitmap());
        decorativeColorBg.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        colorImageView.setImageBitmap(null);
        decorativeTexture.setImageBitmap(null);

        // With no host, the scene stays on a transparent background.
        if(parent != null) {
            // Precedence order: the color's own image bytes win, then a decorative product, then
            // the plain color. For example, a color with no bytes whose product isDecorativo()
            // shows its default color behind the product texture.
            if(parent.getSelectedColor() != null) {
                Color curColor = parent.getSelectedColor();
                int c = curColor.getDefaultColor();
                Product p = curColor.getSelectedProduct();
                //se il colore ha un pezzo di texture lo sovrascrive con il pezzo di texture...
                if(curColor.getImgBytes() != null){
                    imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    // The bytes are decoded again on every refresh.
                    colorImageView.setImageBitmap(BitmapFactory.decodeByteArray(curColor.getImgBytes(), 0, curColor.getImgBytes().length));
                }else if(p != null && p.isDecorativo()){
                    //imposta come texture di primo piano la texture del prodotto
                    imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    decorativeColorBg.setBackgroundColor(c);
                    decorativeTexture.setImageBitmap(p.getTexture());
                    // The product texture is drawn at 40% opacity over the solid color c set on
                    // the layer behind it.
                    decorativeTexture.setAlpha(0.4f);
                }else{
                    //sceglie il colore di default
                    imageDay.setBackgroundColor(c);
                }
            }else{
                // A host with no selected color gets a white background.
                imageDay.setBackgroundColor(android.graphics.Color.WHITE);
            }
        }
    }

    /**
     * Refreshable entry point; it assumes onCreateView has already bound the views.
     */
    @Override
    public void refresh() {
        refreshImage();
    }
}
