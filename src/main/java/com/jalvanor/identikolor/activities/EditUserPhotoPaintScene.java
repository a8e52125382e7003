package com.jalvanor.identikolor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.PaintSceneColorsAdapter;
import com.jalvanor.identikolor.adapters.PaintScenePreviewsAdapter;
import com.jalvanor.identikolor.components.PaintScenePreviewViewPager;
import com.jalvanor.identikolor.db.LanguageDataSource;
import com.jalvanor.identikolor.decorators.PaintSceneColorsDecorator;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.fragments.PaintSceneScrollViewPageFragment;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.models.EditUserPhotoPaintSceneData;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.ContextWrapper;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Questa è l'activity in cui l'utente può personalizzare o completare
 * la decorazione di una foto
 */

public class EditUserPhotoPaintScene extends AppCompatActivity implements Colorable,DiscreteScrollView.OnItemChangedListener {

    /**
     * Extras key for the list of colors passed in. Without it, the colors come from KartModel.
     */
    public static final String ARGS = "selectedColors";

    /**
     * Memorizza il Pager compreso di finestra scorrevole che contiene i colori
     */
    private DiscreteScrollView colorsScrollView;

    /**
     * L'adapter del Pager
     */
    private PaintScenePreviewsAdapter mPagerAdapter;

    /**
     * L'adapter dei colori della palette
     */
    private PaintSceneColorsAdapter paintSceneColorsAdapter;

    /**
     * La scena selezionata, passata negli extra
     */
    private int currentPaintSceneSelected;

    /**
     * I colori che l'utente ha a disposizione per la personalizzazione della palette
     */
    private List<Color> colors;

    /**
     * La viewPager che contiene le scene di pittura
     */
    private PaintScenePreviewViewPager mPager;

    /**
     * Il colore attualmente selezionato
     */
    private Color selectedColor;

    /**
     * Lo spostamento attuale della foto
     */
    private PointF currentMovePoint;

    /**
     * Il punto di scala attuale della foto
     */
    private PointF currentScalePoint;

    /**
     * La scala attuale della foto
     */
    private float currentPaintToolScaleFactor;

    /**
     * L'attuale strumento di pittura selezionato
     */
    private int paintToolSelected;

    /**
     * La seekBar della tolleranza del riempimento o della dimensione di pennello e gomma
     */
    private SeekBar currentPaintToolTolerance;

    /**
     * Il valore corrente della tolleranza o della dimensione dello strumento
     */
    private int currentPaintToolToleranceValue;

    /**
     * L'image view del meno per descrementare la grandezza del
     * pennello o la tolleranza in percentuale del
     * riempimento automatico
     */
    private ImageView currentPaintToolToleranceMinus;

    /**
     * L'image view del più per incrementare la grandezza del
     * pennello o la tolleranza in percentuale del
     * riempimento automatico
     */
    private ImageView currentPaintToolTolerancePlus;

    /**
     * La seekBar per la trasparenza delle immagini preview
     */
    private SeekBar currentPaintToolOverlay;

    /**
     * Il valore corrispondente allo slider della trasparenza delle immagini preview
     */
    private int currentPaintToolOverlayValue;

    /**
     * Il linearLayout contenente i bottoni e gli slider della barra degli strumenti
     */
    private LinearLayout paintToolsContainer;

    /**
     * Il linearLayout contenente i colori
     */
    private LinearLayout colorsPickerLayout;

    /**
     * Gli strumenti per dipingere una immagine
     */
    private ImageView paintToolFill,paintToolZoom,paintToolBrush,paintToolEraser,paintToolUndo;

    /**
     * Strumento per mostrare/nascondere la palette con i colori da utilizzare
     */
    private ImageView paintToolShowColors;

    /**
     * Lo strumento per resettare la foto utente e riportarla al suo stato originale
     */
    private ImageView photoRestart;

    /**
     * Lo strumento per fare un reset dello zoom
     */
    private ImageView paintToolResetZoomAndTranslation;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context before super, so every resource this
        // activity loads uses that language.
        LanguageDataSource ds = new LanguageDataSource(newBase);
        Locale appli = new Locale(ds.getLanguage().getIso());
        super.attachBaseContext(setApplicationLocale(newBase, appli));
    }

    private Context setApplicationLocale(Context c, Locale newLocale) {
        return ContextWrapper.wrap(c, newLocale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden, but home-as-up stays enabled so android.R.id.home is still
        // handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().hide();
        }
        setContentView(R.layout.edit_user_photo_paint_scene);

        Bundle pagerBundle = getIntent().getExtras();
        currentPaintSceneSelected = 0;
        if(pagerBundle != null) {
            // If the key is missing, getInt returns 0, so the first scene is used.
            currentPaintSceneSelected = pagerBundle.getInt("currentPaintSceneSelected");
        }

        // Recupero i colori utilizzati dall'utente
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(ARGS)) {
            // The extra under ARGS must hold a serializable List of Color. Anything else fails at
            // this cast.
            colors = (List<Color>) getIntent().getExtras().getSerializable(ARGS);
        } else {
            //Carico la lista di colori dal KartModel
            colors = KartModel.getInstance().getColorsList();
            // An empty list is used if the model has no colors, so the size checks and the adapter
            // below never see null.
            if(colors == null){
                colors = new ArrayList<Color>();
            }
        }

        // Tolleranza iniziale a metà
        currentPaintToolTolerance = (SeekBar)findViewById(R.id.current_piant_tool_tolerance);
        // The starting progress is set before the listener is attached, because the listener uses
        // mPagerAdapter, which is still null until loadPaintScene.
        currentPaintToolTolerance.setProgress(50);
        currentPaintToolToleranceValue = 50;
        currentPaintToolTolerance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Mantengo la differenza minima a 3
                if(Math.abs(progress-currentPaintToolToleranceValue)>=3){
                    currentPaintToolToleranceValue = progress;
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        currentPaintToolOverlay = (SeekBar)findViewById(R.id.current_piant_tool_overlay);
        // The progress is set before the listener is attached. Any change fired from here would
        // reach the listener while mPagerAdapter is still null, because the adapter is only built
        // in loadPaintScene.
        currentPaintToolOverlay.setProgress(76);
        currentPaintToolOverlayValue = 76;
        currentPaintToolOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The seek bar runs opposite to the stored alpha: the value kept is 100 minus
                    // the progress. The starting progress of 76 gives 24, the same default that is
                    // written into an unset scene further down.
                    currentPaintToolOverlayValue = 100 - progress;

                    PaintScenePreviewsModel scene = mPagerAdapter.getScenesDay().get(mPager.getCurrentItem());
                    scene.setOverlayAlpha(currentPaintToolOverlayValue);

                    mPagerAdapter.notifyDataSetChanged();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Ottengo la palette da cui posso selezionare un colore
        colorsScrollView = (DiscreteScrollView)findViewById(R.id.picker);
        mPager = (PaintScenePreviewViewPager) findViewById(R.id.paintscenepager);

        paintSceneColorsAdapter = new PaintSceneColorsAdapter(colors);
        if(colors.size()>0) {
            // With no colors, selectedColor stays null until the palette reports a position.
            selectedColor = colors.get(0);
        }

        colorsScrollView.setAdapter(paintSceneColorsAdapter);
        colorsScrollView.addOnItemChangedListener(this);
        colorsScrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(.70f).build());
        colorsScrollView.addItemDecoration(new PaintSceneColorsDecorator());

        paintToolsContainer = (LinearLayout)findViewById(R.id.paint_tools_container);
        paintToolZoom = (ImageView)findViewById(R.id.paint_tool_zoom);
        paintToolFill = (ImageView)findViewById(R.id.paint_tool_fill);
        paintToolBrush = (ImageView)findViewById(R.id.paint_tool_brush);
        paintToolEraser = (ImageView)findViewById(R.id.paint_tool_eraser);
        paintToolUndo = (ImageView)findViewById(R.id.paint_tool_undo);
        paintToolShowColors = (ImageView)findViewById(R.id.paint_tool_colors);
        photoRestart = (ImageView)findViewById(R.id.photo_restart);
        paintToolResetZoomAndTranslation = (ImageView)findViewById(R.id.paint_tool_reset_zoom);
        colorsPickerLayout = (LinearLayout)findViewById(R.id.colors_picker_layout);
        currentPaintToolToleranceMinus = (ImageView)findViewById(R.id.current_paint_tool_tolerance_minus);
        currentPaintToolTolerancePlus = (ImageView) findViewById(R.id.current_paint_tool_tolerance_plus);
        ImageView currentPaintToolOverlayMinus = (ImageView)findViewById(R.id.current_paint_tool_overlay_minus);
        ImageView currentPaintToolOverlayPlus = (ImageView) findViewById(R.id.current_paint_tool_overlay_plus);

        //Setto lo strumento iniziale per la pittura
        setPaintToolSelected(paintToolFill);

        currentPaintToolOverlayMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_minus_overlay, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        currentPaintToolOverlayPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_plus_overlay, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        currentPaintToolToleranceMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_minus_tolerance, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        currentPaintToolTolerancePlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_plus_tolerance, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        photoRestart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_photo_restart, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        photoRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (PaintScenePreviewsModel preview:mPagerAdapter.getScenesDay()) {
                    if(preview.isUserImage()){
                        Bitmap originalBitmap = preview.getOriginalBitmap();
                        // The scene gets a copy of the original, with the same config and
                        // mutability, so painting on the restored image leaves the stored original
                        // as it was.
                        preview.setBitmap(originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable()));

                        // The colorized result, the base bitmap and the touch point are cleared so
                        // the next touch starts from the restored photo and not from earlier
                        // edits.
                        preview.setLastUserLoadedPhotoColorized(null);
                        preview.setBaseBitmapWhenTouchPointChange(null);
                        preview.setTouchPoint(null);
                    }
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        });

        paintToolZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPaintToolSelected(paintToolZoom);
            }
        });

        paintToolZoom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_zoom, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        paintToolFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress fires the listener, which skips changes under 3. Assigning the value
                // straight after makes sure it is exactly 50 even when the old value was 48 to 52.
                currentPaintToolTolerance.setProgress(50);
                // This single value also serves as the brush size and the eraser size, so
                // switching tool resets all three to 50.
                currentPaintToolToleranceValue = 50;
                setPaintToolSelected(paintToolFill);
                for (PaintScenePreviewsModel preview:mPagerAdapter.getScenesDay()) {
                    if(preview.isUserImage()){
                        // Each user image is flagged so its base bitmap is rebuilt when the fill,
                        // brush or eraser tool is picked. Picking zoom does not set this flag.
                        preview.setHasToSetBaseBitmap(true);
                    }
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        });

        paintToolFill.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_fill, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        paintToolBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPaintToolTolerance.setProgress(50);
                currentPaintToolToleranceValue = 50;
                setPaintToolSelected(paintToolBrush);
                for (PaintScenePreviewsModel preview:mPagerAdapter.getScenesDay()) {
                    if(preview.isUserImage()){
                        preview.setHasToSetBaseBitmap(true);
                    }
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        });

        paintToolBrush.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_brush, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        paintToolEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPaintToolTolerance.setProgress(50);
                currentPaintToolToleranceValue = 50;
                setPaintToolSelected(paintToolEraser);
                for (PaintScenePreviewsModel preview:mPagerAdapter.getScenesDay()) {
                    if(preview.isUserImage()){
                        preview.setHasToSetBaseBitmap(true);
                    }
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        });

        paintToolEraser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_eraser, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        paintToolUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Bisogna richiamare l'operazione di undo sul viewpager
                PaintSceneScrollViewPageFragment fragment = (PaintSceneScrollViewPageFragment)mPagerAdapter.getFragment(0);
                // Undo always targets the fragment at index 0. The pager shows only that page:
                // swiping is disabled and loadPaintScene selects page 0.
                fragment.undoLastOperation();
                // After one undo the button stays disabled until setUndoButtonEnabled(true) is
                // called again, so only one step can be undone per enable.
                setUndoButtonEnabled(false);
            }
        });
        paintToolUndo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_undo, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });

        paintToolResetZoomAndTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setScaleFactor and setMovePoint redraw every fragment, but setScalePoint does
                // not. Resetting the move point after the scale point means the last redraw
                // already sees both values reset.
                setScaleFactor(1);
                setScalePoint(new PointF(0,0));
                setMovePoint(new PointF(0,0));
                mPagerAdapter.notifyDataSetChanged();
            }
        });
        paintToolResetZoomAndTranslation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_reset_zoom_trans, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });
        paintToolShowColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleColorsPickerLayout();
            }
        });
        paintToolShowColors.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(EditUserPhotoPaintScene.this, R.string.paint_tool_show_colors, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 50);
                toast.show();
                return true;
            }
        });
        // At start the palette is pushed 305 below its place and hidden, so the first toggle
        // slides it up to translation 0.
        colorsPickerLayout.animate().translationY(305).setDuration(100).setListener(null);
        colorsPickerLayout.setVisibility(View.GONE);

        setUndoButtonEnabled(false);

        ImageButton done = (ImageButton)findViewById(R.id.paint_tool_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        currentPaintToolScaleFactor = 1;
        currentScalePoint = new PointF(0,0);
        currentMovePoint = new PointF(0,0);

        loadPaintScene();
        setTitle(R.string.edit_user_photo);

        PaintScenePreviewsModel scene = mPagerAdapter.getScenesDay().isEmpty() ? null : mPagerAdapter.getScenesDay().get(mPager.getCurrentItem());
        // The scene read here is the one at the current pager item, which loadPaintScene has just
        // set to 0; there is none when the adapter has no scenes.
        if(scene != null){
            //Questo serve per fare un reset dell'informazione in modo da non utilizzare alcun riferimento back
            scene.setTouchPoint(null);
            // An alpha of -1 marks a scene whose overlay has never been set. It gets 24, which is
            // what the starting seek bar progress of 76 already stands for.
            if(scene.getOverlayAlpha() == -1){
                //Non è stato settato il valore
                scene.setOverlayAlpha(24);
            } else {
                int overlayValue = scene.getOverlayAlpha();
                // The seek bar is set back from the stored alpha with the same inversion: a stored
                // 24 gives progress 76. The adapter exists by now, so the listener runs and writes
                // 100 - 76 = 24 back into the same scene, leaving it unchanged.
                currentPaintToolOverlay.setProgress(100 - overlayValue);

                currentPaintToolOverlayValue = overlayValue;
                mPagerAdapter.notifyDataSetChanged();
            }

        }

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The walkthrough runs until it has been finished once.
        boolean walk = settings.getBoolean(getString(R.string.walkthrough_key),false);

        if(!walk){
            TapTarget edit1 = TapTarget.forView(findViewById(R.id.paint_tools), getString(R.string.showcase_edit_1), getString(R.string.showcase_edit_1_msg))
                    // All options below are optional
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                    .targetCircleColor(R.color.textColorOnBackGround)   // Specify a color for the target circle
                    .titleTextSize(20)                  // Specify the size (in sp) of the title text
                    .titleTextColor(R.color.textColorOnBackGround)      // Specify the color of the title text
                    .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                    .descriptionTextColor(R.color.textColorOnBackGround)  // Specify the color of the description text
                    .textColor(R.color.textColorOnBackGround)
                    .drawShadow(true)                   // Whether to draw a drop shadow or not
                    .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                    .tintTarget(false)                   // Whether to tint the target view's color
                    .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                    .targetRadius(80);

            TapTarget edit2 = TapTarget.forView(findViewById(R.id.paint_tool_colors), getString(R.string.showcase_edit_2), getString(R.string.showcase_edit_2_msg))
                    // All options below are optional
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                    .targetCircleColor(R.color.textColorOnBackGround)   // Specify a color for the target circle
                    .titleTextSize(20)                  // Specify the size (in sp) of the title text
                    .titleTextColor(R.color.textColorOnBackGround)      // Specify the color of the title text
                    .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                    .descriptionTextColor(R.color.textColorOnBackGround)  // Specify the color of the description text
                    .textColor(R.color.textColorOnBackGround)
                    .drawShadow(true)                   // Whether to draw a drop shadow or not
                    .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                    .tintTarget(false)                   // Whether to tint the target view's color
                    .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                    .targetRadius(60);


            TapTarget edit3 = TapTarget.forView(findViewById(R.id.current_piant_tool_tolerance), getString(R.string.showcase_edit_3), getString(R.string.showcase_edit_3_msg))
                    // All options below are optional
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                    .targetCircleColor(R.color.textColorOnBackGround)   // Specify a color for the target circle
                    .titleTextSize(20)                  // Specify the size (in sp) of the title text
                    .titleTextColor(R.color.textColorOnBackGround)      // Specify the color of the title text
                    .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                    .descriptionTextColor(R.color.textColorOnBackGround)  // Specify the color of the description text
                    .textColor(R.color.textColorOnBackGround)
                    .drawShadow(true)                   // Whether to draw a drop shadow or not
                    .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                    .tintTarget(false)                   // Whether to tint the target view's color
                    .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                    .targetRadius(80);

            TapTarget edit4 = TapTarget.forView(findViewById(R.id.current_piant_tool_overlay), getString(R.string.showcase_edit_4), getString(R.string.showcase_edit_4_msg))
                    // All options below are optional
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                    .targetCircleColor(R.color.textColorOnBackGround)   // Specify a color for the target circle
                    .titleTextSize(20)                  // Specify the size (in sp) of the title text
                    .titleTextColor(R.color.textColorOnBackGround)      // Specify the color of the title text
                    .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                    .descriptionTextColor(R.color.textColorOnBackGround)  // Specify the color of the description text
                    .textColor(R.color.textColorOnBackGround)
                    .drawShadow(true)                   // Whether to draw a drop shadow or not
                    .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                    .tintTarget(false)                   // Whether to tint the target view's color
                    .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                    .targetRadius(80);

            TapTarget edit5 = TapTarget.forView(findViewById(R.id.paint_tool_done), getString(R.string.showcase_edit_5), getString(R.string.showcase_edit_5_msg))
                    // All options below are optional
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                    .targetCircleColor(R.color.textColorOnBackGround)   // Specify a color for the target circle
                    .titleTextSize(20)                  // Specify the size (in sp) of the title text
                    .titleTextColor(R.color.textColorOnBackGround)      // Specify the color of the title text
                    .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                    .descriptionTextColor(R.color.textColorOnBackGround)  // Specify the color of the description text
                    .textColor(R.color.textColorOnBackGround)
                    .drawShadow(true)                   // Whether to draw a drop shadow or not
                    .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                    .tintTarget(false)                   // Whether to tint the target view's color
                    .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                    .targetRadius(60);

            final TapTargetSequence tapSequence = new TapTargetSequence(this)
                    .targets(edit1,edit2,edit3,edit4,edit5)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            // The flag is written only when the whole sequence finishes. The
                            // targets cannot be dismissed by tapping outside, and canceling writes
                            // nothing, so the walkthrough shows again next time.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(getString(R.string.walkthrough_key), true);
                            // commit writes synchronously, so the flag is saved before this
                            // callback returns.
                            editor.commit();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }
                    });

            android.os.Handler handler = new android.os.Handler();
            // The sequence starts one second after onCreate, not inside it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    tapSequence.start();
                }
            }, 1000);
        }
    }

    /**
     * Saves the edited scene of page 0 and closes. The colorized photo becomes the touch-up
     * bitmap, and the model goes back through the EditUserPhotoPaintSceneData singleton. The
     * result intent carries no extras.
     */
    private void saveAndExit() {
        PaintSceneScrollViewPageFragment fragment = (PaintSceneScrollViewPageFragment)mPagerAdapter.getFragment(0);
        PaintScenePreviewsModel scenePreviewModel = fragment.getSceneDayRes();
        // If no touch was ever colorized, this stores whatever getLastUserLoadedPhotoColorized
        // returns, which is null after a photo restart.
        scenePreviewModel.setTouchUpBitmap(scenePreviewModel.getLastUserLoadedPhotoColorized());

        EditUserPhotoPaintSceneData.getInstance().setPaintScenePreviewsModel(scenePreviewModel);
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
        // Set after finish so the closing screen slides down while the one underneath stays still.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }


    /**
     * Shows or hides the palette with a 300 ms slide and swaps the palette button icon to match.
     */
    private void toogleColorsPickerLayout(){
        if(colorsPickerLayout.getVisibility() == View.GONE){
            paintToolShowColors.setImageResource(R.drawable.round_palette_black_24_deny);
            colorsPickerLayout.setVisibility(View.VISIBLE);
            // The animator holds one listener. Setting a new one replaces the hide listener, so a
            // hide that has not finished cannot set the palette back to GONE.
            colorsPickerLayout.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        } else {
            paintToolShowColors.setImageResource( R.drawable.ic_action_color_pattern);
            // The palette slides down by its own height and becomes GONE only when the animation
            // ends, so it stays visible while it moves.
            colorsPickerLayout.animate().translationY(colorsPickerLayout.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    colorsPickerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                // Leaving through Up saves nothing. The result stays unset.
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                return true;
            }

            // The save menu item ends the same way as the done button.
            case R.id.save: {
                saveAndExit();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_user_photo_paint_scene_menu, menu);
        return true;
    }

    /**
     * Cambia il painttool selezionato e muta i colori dei tool
     */
    private void setPaintToolSelected(ImageView imageView){
        if(imageView.getId() == R.id.paint_tool_zoom) {
            // The selected tool is stored as its view id, and getCurrentPaintTool returns that id.
            paintToolSelected = R.id.paint_tool_zoom;
            paintToolZoom.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            paintToolFill.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolBrush.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolEraser.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
        }
        if(imageView.getId() == R.id.paint_tool_fill) {
            paintToolSelected = R.id.paint_tool_fill;
            // In fill mode the plus and minus buttons adjust tolerance, so they get tolerance
            // icons. Brush and eraser use size icons instead.
            currentPaintToolToleranceMinus.setImageResource( R.drawable.round_adjust_black_24);
            currentPaintToolTolerancePlus.setImageResource(R.drawable.round_radio_button_checked_black_24);
            paintToolZoom.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolFill.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            paintToolBrush.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolEraser.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
        }
        if(imageView.getId() == R.id.paint_tool_brush) {
            paintToolSelected = R.id.paint_tool_brush;
            currentPaintToolToleranceMinus.setImageResource( R.drawable.round_fiber_manual_record_black_24);
            currentPaintToolTolerancePlus.setImageResource(R.drawable.round_brightness_1_black_24);
            paintToolZoom.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolFill.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolBrush.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            paintToolEraser.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
        }
        if(imageView.getId() == R.id.paint_tool_eraser) {
            paintToolSelected = R.id.paint_tool_eraser;
            currentPaintToolToleranceMinus.setImageResource( R.drawable.round_fiber_manual_record_black_24);
            currentPaintToolTolerancePlus.setImageResource(R.drawable.round_brightness_1_black_24);
            paintToolZoom.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolFill.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolBrush.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryUltraLight));
            paintToolEraser.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Load the paint scene passed by extras
     */
    public void loadPaintScene(){
        mPagerAdapter  = new PaintScenePreviewsAdapter(getSupportFragmentManager(), EditUserPhotoPaintScene.this, true, true, true, false, null,true,currentPaintSceneSelected);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(null);
        //No slide for this pager
        mPager.setEnabledSwipe(false);

        // The tool bar shows only when the current scene is the user's photo. It stays hidden when
        // the adapter has no scenes.
        if(mPagerAdapter.getScenesDay().size()>0){
            if(mPagerAdapter.getScenesDay().get(mPager.getCurrentItem()).isUserImage()){
                paintToolsContainer.setVisibility(View.VISIBLE);
            } else {
                paintToolsContainer.setVisibility(View.GONE);
            }
        } else {
            paintToolsContainer.setVisibility(View.GONE);
        }

        // This always starts on page 0, whatever scene index came in the extras. The index reaches
        // only the adapter constructor.
        mPager.setCurrentItem(0);
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        // The color at the new palette position becomes the selection, and all pages are refreshed
        // to use it.
        selectedColor = paintSceneColorsAdapter.getColorForPosition(adapterPosition);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public PointF getMovePoint() {
        return currentMovePoint;
    }

    @Override
    public void setMovePoint(PointF movePoint) {
        // Every live fragment is redrawn. Fragments not yet created return null and are skipped.
        currentMovePoint = movePoint;
        for(int i = 0;i<mPagerAdapter.getCount();i++) {
            PaintSceneScrollViewPageFragment fragment = (PaintSceneScrollViewPageFragment) mPagerAdapter.getFragment(i);
            if (fragment != null){
                fragment.redraw();
            }
        }
    }

    @Override
    public PointF getScalePoint() {
        return currentScalePoint;
    }

    @Override
    public void setScalePoint(PointF scalePoint) {
        // Unlike the move point and the scale factor, this setter does not trigger a redraw.
        currentScalePoint = scalePoint;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        // Every live fragment is redrawn with the new scale. Fragments not yet created are
        // skipped.
        currentPaintToolScaleFactor = scaleFactor;
        for(int i = 0;i<mPagerAdapter.getCount();i++) {
            PaintSceneScrollViewPageFragment fragment = (PaintSceneScrollViewPageFragment) mPagerAdapter.getFragment(i);
            if (fragment != null){
                fragment.redraw();
            }
        }
    }

    @Override
    public float getScaleFactor() {
        return currentPaintToolScaleFactor;
    }

    @Override
    public Color getSelectedColor() {
        return selectedColor;
    }

    @Override
    public int getCurrentWallPaintingTolerance() {
        // Tolerance, brush size and eraser size all return the same seek bar value.
        return currentPaintToolToleranceValue;
    }

    @Override
    public int getCurrentBrushSize() {
        return currentPaintToolToleranceValue;
    }

    @Override
    public int getCurrentEraserSize() {
        return currentPaintToolToleranceValue;
    }

    @Override
    public void touchedPhotoPoint(Point point) {
        // The menu is rebuilt after each touch on the photo.
        mPagerAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }


    @Override
    public boolean areEventsEnabled() {
        // Touch events are always accepted here.
        return true;
    }

    @Override
    public boolean isDeleteVisible() {
        // Deleting is never offered in this screen.
        return false;
    }

    @Override
    public void deleteThisModel(PaintScenePreviewsModel model) {
        //Not useful in this context
    }

    @Override
    public int getCurrentPaintTool() {
        // This is a view id such as R.id.paint_tool_fill, not an index.
        return paintToolSelected;
    }

    @Override
    public void setUndoButtonEnabled(boolean enabled) {
        // A disabled undo button gets a light tint so it looks inactive.
        if(enabled){
            paintToolUndo.setEnabled(true);
            paintToolUndo.setColorFilter(ContextCompat.getColor(this, R.color.colorAccentDark));
        } else {
            paintToolUndo.setEnabled(false);
            paintToolUndo.setColorFilter(ContextCompat.getColor(this, R.color.colorAccentUltraLight));
        }
    }
}
