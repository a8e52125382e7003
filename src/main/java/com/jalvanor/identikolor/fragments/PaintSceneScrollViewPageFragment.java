/*
 * Shows one paint scene as a page of layered views: a base image, a colour background with a faint
 * texture, a colour image and, for user photos, a semi-transparent overlay of the original. These
 * layers are coloured from the selection of a Colorable host, which is the activity or the parent
 * fragment depending on an argument. onCreate reads the scene model and the host flag,
 * onCreateView wires the views, and refreshImage applies the colour; the host can run refreshImage
 * again through refresh. For user photos, a touch stores a point in the shared model, and
 * refreshImage later flood fills a copy of the latest coloured photo at that point on a background
 * thread. The full-screen button copies the current bitmaps and colours into the
 * PaintSceneFullScreenData singleton before starting SceneFullScreen with shared-element
 * transitions.
 */
package com.jalvanor.identikolor.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.SceneFullScreen;
import com.jalvanor.identikolor.components.PaintView;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.interfaces.Refreshable;
import com.jalvanor.identikolor.models.PaintSceneFullScreenData;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.QueueLinearFloodFiller;

/**
 * refresh simply reruns refreshImage, so a host can rebuild the page after its colour, tool or
 * tolerance changes.
 */
public class PaintSceneScrollViewPageFragment extends Fragment implements Refreshable {

    /**
     * Argument key for the scene model parcelable; refreshImage reads the model without a null
     * check, so every page needs it.
     */
    public static final String SCENEDAYRES = "scenedayres";
    /**
     * Argument key read as an int: only the value 1 selects the activity as host, and any other
     * value or a missing key selects the parent fragment.
     */
    public static final String PARENT_IS_ACTIVITY = "parent_is_activity";

    /**
     * Host that supplies the selected colour, paint tool, tolerance, zoom and pan state, and that
     * receives delete and touch callbacks; it is null when the chosen host is not Colorable.
     */
    private Colorable parent;

    /**
     * Model shared by the UI thread, the fill thread and the touch listener; the blocks that read
     * and change its touch point and base bitmap all lock on this object.
     */
    private PaintScenePreviewsModel sceneDayRes;

    private PaintView imageDay;
    private View decorativeColorBg;
    private PaintView imageOverlay;
    private PaintView decorativeTexture;
    private ImageView colorImageView;

    private ImageButton showSceneFullScreen;

    private boolean parentIsActivity;

    /**
     * Kept only so onDestroyView can stop the infinite pulse.
     */
    private ObjectAnimator touchPointAnimator;

    public PaintSceneScrollViewPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.sceneDayRes = getArguments().containsKey(SCENEDAYRES) ? getArguments().getParcelable(SCENEDAYRES) : null;
            this.parentIsActivity = getArguments().containsKey(PARENT_IS_ACTIVITY) && getArguments().getInt(PARENT_IS_ACTIVITY) == 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_paint_scene_preview_scroll_view_item, container, false);

        this.imageDay = rootView.findViewById(R.id.image);
        this.decorativeColorBg = rootView.findViewById(R.id.decorative_color);
        this.decorativeTexture = rootView.findViewById(R.id.decorative_texture);
        this.imageOverlay = rootView.findViewById(R.id.image_overlay);
        ImageView deleteScene = rootView.findViewById(R.id.delete_scene);
        this.colorImageView = rootView.findViewById(R.id.color_image);

        // The host is resolved again on each view creation, so a recreated view follows the
        // current activity or parent fragment.
        this.parent = parentIsActivity ? getActivity() instanceof Colorable ? (Colorable) getActivity() : null : getParentFragment() instanceof Colorable ? (Colorable) getParentFragment() : null;

        if (parent.isDeleteVisible()) {
            deleteScene.setVisibility(View.VISIBLE);
        } else {
            deleteScene.setVisibility(View.GONE);
        }
        deleteScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.deleteThisModel(sceneDayRes);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only the base view gets the scene model; the overlay and texture views start empty and
        // receive their bitmaps in refreshImage.
        imageDay.init(metrics, parent, false, sceneDayRes);
        imageOverlay.init(metrics, parent, true, null);
        decorativeTexture.init(metrics, parent, true, null);

        ImageButton touchPoint = rootView.findViewById(R.id.touch_point_indicator);
        // The touch indicator pulses between its current scale and 1.2, reversing every 500 ms,
        // until onDestroyView cancels it.
        final ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(touchPoint,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.start();
        this.touchPointAnimator = objectAnimator;

        this.showSceneFullScreen = rootView.findViewById(R.id.show_scene_fullscreen);

        // Inside the activity host the full-screen button is hidden, so the click handler below is
        // reached only from a parent fragment page.
        if (parentIsActivity) {
            this.showSceneFullScreen.setVisibility(View.GONE);
        }

        showSceneFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the hosting activity implements EventListener.
                if (getActivity() instanceof EventListener) {
                    // The singleton is cleared first because the decorative colour and colour
                    // image are set below only when present; without this reset, values from a
                    // previously opened scene would carry over.
                    PaintSceneFullScreenData.getInstance().setImageDay(null);
                    PaintSceneFullScreenData.getInstance().setImageDayBgColor(0);
                    PaintSceneFullScreenData.getInstance().setDecorativeTexture(null);
                    PaintSceneFullScreenData.getInstance().setDecorativeColor(0);
                    PaintSceneFullScreenData.getInstance().setImageOverlay(null);
                    PaintSceneFullScreenData.getInstance().setColorImage(null);
                    // The capture and the launch run later on the UI thread through the view's
                    // message queue, after the click returns.
                    imageDay.post(new Runnable() {
                        @Override
                        public void run() {
                            PaintSceneFullScreenData.getInstance().setImageDay(imageDay.getmBitmap());
                            // The cast holds because refreshImage always gives imageDay a
                            // background colour before any click can happen.
                            ColorDrawable cd = (ColorDrawable) imageDay.getBackground();
                            PaintSceneFullScreenData.getInstance().setImageDayBgColor(cd.getColor());

                            PaintSceneFullScreenData.getInstance().setDecorativeTexture(decorativeTexture.getmBitmap());
                            cd = (ColorDrawable) decorativeColorBg.getBackground();
                            if (cd != null) {
                                PaintSceneFullScreenData.getInstance().setDecorativeColor(cd.getColor());
                            }
                            PaintSceneFullScreenData.getInstance().setImageOverlay(imageOverlay.getmBitmap());
                            // When no colour image was decoded, the drawable is null and the
                            // singleton's colour image stays null from the reset above.
                            BitmapDrawable colorImageOverlay = (BitmapDrawable) colorImageView.getDrawable();
                            if (colorImageOverlay != null) {
                                Bitmap image = colorImageOverlay.getBitmap();
                                PaintSceneFullScreenData.getInstance().setColorImage(image);
                            }

                            Intent startFullScreenAct = new Intent(getActivity(), SceneFullScreen.class);
                            //query the views and create nice scene transitions.
                            decorativeColorBg.setTransitionName(getString(R.string.texture_bg_transition));
                            decorativeTexture.setTransitionName(getString(R.string.texture_transition));
                            showSceneFullScreen.setTransitionName(getString(R.string.fullscreen_btn_transition));
                            imageDay.setTransitionName(getString(R.string.image_transition));
                            imageOverlay.setTransitionName(getString(R.string.image_overlay_transition));
                            colorImageView.setTransitionName(getString(R.string.color_image_transition));
                            Pair<View, String> p1 = Pair.create(imageDay, imageDay
                                    .getTransitionName());
                            Pair<View, String> p2 = Pair.create(decorativeColorBg,
                                    decorativeColorBg.getTransitionName());
                            Pair<View, String> p3 = Pair.create(decorativeTexture,
                                    decorativeTexture.getTransitionName());
                            Pair<View, String> p4 = Pair.create(showSceneFullScreen, showSceneFullScreen
                                    .getTransitionName());
                            Pair<View, String> p5 = Pair.create(imageOverlay,
                                    imageOverlay.getTransitionName());
                            Pair<View, String> p6 = Pair.create(colorImageView,
                                    colorImageView.getTransitionName());
                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(getActivity(), p1, p2, p3, p4, p5, p6);

                            // Started from the fragment with request code 0, so the result is
                            // delivered back to this fragment rather than to the activity.
                            startActivityForResult(startFullScreenAct, 0, options.toBundle());
                        }
                    });
                }
            }
        });

        refreshImage();

        return rootView;
    }

    /**
     * Rebuilds the page from scratch: it blanks every layer, then applies the host's colour, then,
     * for user photos, picks the latest image, starts the fill thread, sets the overlay and
     * installs the touch listener.
     */
    private void refreshImage() {

        // Each call resets backgrounds to transparent and drops the colour image, so a layer from
        // the previous colour choice cannot remain under the new one.
        decorativeColorBg.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        colorImageView.setImageBitmap(null);

        decorativeTexture.setmBitmap(null, 255);
        // setmBitmap keeps the old texture for null, so it is hidden here until a decorative
        // product shows it again.
        decorativeTexture.setAlpha(0f);
        // The scene bitmap is the default base; for user photos it is replaced further down.
        imageDay.setmBitmap(sceneDayRes.getBitmap(), 255);

        // Precedence: a colour image wins, then a decorative product (colour background plus
        // texture), then a plain colour. With no selected colour the background is white.
        if (parent != null) {
            if (parent.getSelectedColor() != null) {
                Color color = parent.getSelectedColor();
                int colorToAdd = color.getDefaultColor();
                Product product = color.getSelectedProduct();
                if (color.getImgBytes() != null) {
                    imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    // The colour image is decoded from its bytes again on every refresh.
                    colorImageView.setImageBitmap(BitmapFactory.decodeByteArray(color.getImgBytes(), 0, color.getImgBytes().length));
                } else if (product != null && product.isDecorativo()) {
                    imageDay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    // The decorative product shows the colour on its own background view, with the
                    // texture at 40% opacity over it.
                    decorativeColorBg.setBackgroundColor(colorToAdd);
                    decorativeTexture.setmBitmap(product.getTexture(), 255);
                    decorativeTexture.setAlpha(0.4f);
                } else {
                    //inserisco il colore
                    imageDay.setBackgroundColor(colorToAdd);
                }
            } else {
                // With a selected colour missing the base turns white; with no host at all, every
                // background stays transparent.
                imageDay.setBackgroundColor(android.graphics.Color.WHITE);
            }
        }

        // For user photos the shown image is the first non-null of: the last coloured result, the
        // base saved when the touch point moved, and the scene bitmap.
        if (sceneDayRes.isUserImage()) {
            Bitmap lastColorized = sceneDayRes.getLastUserLoadedPhotoColorized();
            lastColorized = lastColorized != null ? lastColorized : sceneDayRes.getBaseBitmapWhenTouchPointChange();
            lastColorized = lastColorized == null ? sceneDayRes.getBitmap() : lastColorized;

            imageDay.setmBitmap(lastColorized, 255);
            // The fill runs off the UI thread; only the finished bitmap is handed back through
            // post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (parent != null) {
                        // A pending base switch makes the last coloured result the new base and
                        // clears the touch point, so the fill below is skipped on this pass. The
                        // model is read and changed under its lock, which the touch listener takes
                        // too.
                        synchronized (sceneDayRes) {
                            if (sceneDayRes.isHasToSetBaseBitmap()) {
                                sceneDayRes.setBaseBitmapWhenTouchPointChange(sceneDayRes.getLastUserLoadedPhotoColorized());
                                sceneDayRes.setTouchPoint(null);
                                sceneDayRes.setHasToSetBaseBitmap(false);
                            }
                        }
                        // Only the fill tool colours the photo here; with any other tool the page
                        // just shows the latest image chosen above.
                        if (parent.getCurrentPaintTool() == R.id.paint_tool_fill) {
                            Bitmap bmBase;
                            Point touchPoint;
                            synchronized (sceneDayRes) {
                                bmBase = sceneDayRes.getLastUserLoadedPhotoColorized();
                                bmBase = bmBase != null ? bmBase : sceneDayRes.getBaseBitmapWhenTouchPointChange();
                                bmBase = bmBase == null ? sceneDayRes.getBitmap() : bmBase;
                                touchPoint = sceneDayRes.getTouchPoint();
                            }

                            QueueLinearFloodFiller qfill = null;
                            final Bitmap newBmp;
                            Point point = new Point(0, 0);
                            int fillTolerance = parent.getCurrentWallPaintingTolerance();
                            // A point outside the photo, e.g. in the view's margin, fills nothing.
                            if (touchPoint != null && touchPoint.x >= 0 && touchPoint.y >= 0
                                    && touchPoint.x < bmBase.getWidth() && touchPoint.y < bmBase.getHeight()) {
                                point.x = touchPoint.x;
                                point.y = touchPoint.y;

                                // The base is copied into a new mutable ARGB_8888 bitmap, so the
                                // fill paints the copy and never alters the stored base or last
                                // result.
                                Bitmap bmcopy = Bitmap.createBitmap(bmBase.getWidth(), bmBase.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmcopy);
                                canvas.drawBitmap(bmBase, 0f, 0f, new Paint());
                                newBmp = bmcopy;
                                // The seed colour is read at the touch point, which lies inside the
                                // bitmap.
                                int clolorToFill = newBmp.getPixel(point.x, point.y);
                                qfill = new QueueLinearFloodFiller(newBmp, clolorToFill, 0);
                                // Tolerances below 20 or above 70 are doubled and those from 20 to
                                // 70 are used unchanged; for example, 10 becomes 20, 45 stays 45
                                // and 80 becomes 160.
                                fillTolerance = (fillTolerance < 20) || (fillTolerance > 70) ? fillTolerance * 2 : fillTolerance;
                                qfill.setTolerance(fillTolerance);
                                qfill.floodFill(point.x, point.y);
                                // Both the view update and the model update happen on the UI
                                // thread, so the next refresh or fill starts from this result.
                                imageDay.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageDay.setmBitmap(newBmp, 255);
                                        sceneDayRes.setLastUserLoadedPhotoColorized(newBmp);
                                    }
                                });

                            }
                        }
                    }

                }
            }).start();
            // Converts the overlay percentage to a 0 to 255 alpha with integer division; for
            // example, 50 gives 12750 / 100 = 127.
            int alpha = (sceneDayRes.getOverlayAlpha() * 255 / 100);
            // The untouched original is drawn over the coloured photo at that alpha.
            imageOverlay.setmBitmap(sceneDayRes.getOriginalBitmap(), alpha);
        }

        if (sceneDayRes.isUserImage()) {
            // A new listener is set on every refresh and replaces the previous one, so only one
            // listener is ever active.
            imageDay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches count only when the host enables events and the fill tool is active.
                    if (parent != null && parent.areEventsEnabled() && parent.getCurrentPaintTool() == R.id.paint_tool_fill) {

                        float x = event.getX();
                        float y = event.getY();

                        // Maps view coordinates to bitmap coordinates by undoing the host's zoom
                        // around scalePoint and then its pan; for example, with scale point
                        // (100,100), factor 2, move (10,0) and touch (300,100), the offset (200,0)
                        // becomes (100,0), then (90,0), then (190,100).
                        float offsetX = x - parent.getScalePoint().x;
                        float offsetY = y - parent.getScalePoint().y;
                        x = offsetX / parent.getScaleFactor();
                        y = offsetY / parent.getScaleFactor();

                        x -= parent.getMovePoint().x;
                        y -= parent.getMovePoint().y;

                        x += parent.getScalePoint().x;
                        y += parent.getScalePoint().y;

                        // The int casts truncate toward zero, so -0.5 becomes 0 and passes the
                        // bounds check in the fill.
                        Point finalPoint = new Point((int) x, (int) y);

                        synchronized (sceneDayRes) {
                            // When the point differs from the previous one, the last coloured
                            // result becomes the base, so successive fills build on each other;
                            // the first touch, or a repeat at the same point, keeps the current
                            // base.
                            if (sceneDayRes.getTouchPoint() != null && !finalPoint.equals(sceneDayRes.getTouchPoint())) {
                                sceneDayRes.setBaseBitmapWhenTouchPointChange(sceneDayRes.getLastUserLoadedPhotoColorized());
                            }
                            sceneDayRes.setTouchPoint(finalPoint);
                        }

                        // The host is told of the point; the fill itself runs in refreshImage, not
                        // here.
                        parent.touchedPhotoPoint(finalPoint);
                        parent.setUndoButtonEnabled(true);

                    }
                    // Returning false leaves the event unconsumed, so it still reaches the view's
                    // own handling.
                    return false;
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the infinite animator, which would otherwise keep running against the destroyed
        // view.
        touchPointAnimator.cancel();
    }

    /**
     * Undo restores the touch-up bitmap, or else the saved base, or else the scene bitmap, clears
     * the drawn paths and records the result as the last coloured image. The touch-up bitmap is
     * always cleared, so a second undo falls back to the base.
     */
    public void undoLastOperation() {
        Bitmap newImage = sceneDayRes.getTouchUpBitmap() != null ? sceneDayRes.getTouchUpBitmap() : sceneDayRes.getBaseBitmapWhenTouchPointChange();
        newImage = newImage == null ? sceneDayRes.getBitmap() : newImage;
        if (newImage != null) {
            this.imageDay.clearPaths();
            this.imageDay.setmBitmap(newImage, 255);
            this.sceneDayRes.setLastUserLoadedPhotoColorized(newImage);
        }
        sceneDayRes.setTouchUpBitmap(null);
    }

    /**
     * Only repaints the three paint views with their current bitmaps; it does not recompute
     * colours, which only refreshImage does.
     */
    public void redraw() {
        this.imageDay.invalidate();
        this.imageOverlay.invalidate();
        this.decorativeTexture.invalidate();
    }

    public PaintScenePreviewsModel getSceneDayRes() {
        return sceneDayRes;
    }

    /**
     * Replacing the model does not update the views until refresh is called.
     */
    public void setSceneDayRes(PaintScenePreviewsModel sceneDayRes) {
        this.sceneDayRes = sceneDayRes;
    }

    public PaintView getImageDay() {
        return imageDay;
    }

    public PaintView getImageOverlay() {
        return imageOverlay;
    }

    public View getDecorativeColorBg() {
        return decorativeColorBg;
    }

    public PaintView getDecorativeTexture() {
        return decorativeTexture;
    }

    public ImageButton getShowSceneFullScreen() {
        return showSceneFullScreen;
    }

    @Override
    public void refresh() {
        this.refreshImage();
    }
}
