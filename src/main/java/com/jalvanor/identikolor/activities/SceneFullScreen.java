/*
 * Builds the full-screen scene from the layers in the PaintSceneFullScreenData singleton: the day
 * image on its background colour, a decorative colour with its texture, an overlay and the colour
 * layer. The exit button closes through the reverse transition.
 */
package com.jalvanor.identikolor.activities;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.models.PaintSceneFullScreenData;

/**
 * Shows a scene page full screen: the layers a page put in PaintSceneFullScreenData, with the
 * page's views carried over as shared elements.
 */
public class SceneFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window transitions are set before setContentView, so they are in place when the
        // content first appears.
        TransitionInflater inflater = TransitionInflater.from(this);
        getWindow().setSharedElementEnterTransition(inflater.inflateTransition(R.transition.change));
        getWindow().setEnterTransition(inflater.inflateTransition(R.transition.fade));
        setContentView(R.layout.scene_full_screen);

        // Every layer is read from the singleton and none from the intent, so it must be filled
        // before this activity starts.
        PaintSceneFullScreenData data = PaintSceneFullScreenData.getInstance();
        ImageView image = findViewById(R.id.image);
        image.setImageBitmap(data.getImageDay());
        image.setBackgroundColor(data.getImageDayBgColor());
        findViewById(R.id.decorative_color).setBackgroundColor(data.getDecorativeColor());
        // as on the pages, a decorative product's texture lies at 40% over its colour
        if (data.getDecorativeColor() != 0) {
            // A decorative colour of 0 means no product, so the texture view is left as the layout
            // sets it.
            ImageView texture = findViewById(R.id.decorative_texture);
            texture.setImageBitmap(data.getDecorativeTexture());
            texture.setAlpha(0.4f);
        }
        ((ImageView) findViewById(R.id.image_overlay)).setImageBitmap(data.getImageOverlay());
        ((ImageView) findViewById(R.id.color_image)).setImageBitmap(data.getColorImage());

        findViewById(R.id.exit_scene_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the shared-element transition back to the page before finishing, rather
                // than closing at once.
                supportFinishAfterTransition();
            }
        });
    }
}
