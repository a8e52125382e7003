/*
 * Robolectric tests drive the paint-scene preview tab, hosted alone in a bare activity, through to
 * the screens it launches: the full-screen scene, the gallery picker, the user-photo editor and
 * the AR screens. Each test checks what users would see by rendering views to bitmaps and reading
 * their pixels. setUp clears the shared singletons and seeds the cart with two colours, red then
 * blue, which every test reads. A launched screen is never started by Robolectric itself. Each
 * test takes the started intent from the host's shadow, builds that activity from it, and returns
 * its outcome with receiveResult.
 */
package com.jalvanor.identikolor.scenes;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.clickDialogButton;
import static com.jalvanor.identikolor.TestSupport.gallery;
import static com.jalvanor.identikolor.TestSupport.installCatalogue;
import static com.jalvanor.identikolor.TestSupport.resetSingletons;
import static com.jalvanor.identikolor.TestSupport.withoutCrashes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.activities.ARCVSceneFullScreen;
import com.jalvanor.identikolor.activities.EditUserPhotoPaintScene;
import com.jalvanor.identikolor.activities.SceneFullScreen;
import com.jalvanor.identikolor.adapters.PaintScenePreviewsAdapter;
import com.jalvanor.identikolor.components.PaintScenePreviewViewPager;
import com.jalvanor.identikolor.components.PaintView;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.fragments.PaintSceneFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.EditUserPhotoPaintSceneData;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.utils.PermissionsDelegate;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;


/**
 * NATIVE graphics makes draw() into a Canvas produce real pixels, which the pixel assertions
 * throughout depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenesTest {

    /**
     * Two distinct opaque greys stand for the walls of the synthetic photos, so a fill that stops
     * at the colour edge leaves the other wall exactly equal to its grey.
     */
    static final int LIGHT = 0xFFD0D0D0, DARK = 0xFF404040;

    /** The preview tab, hosted alone in an activity that takes events, as MainActivity does. */
    public static class Host extends AppCompatActivity implements EventListener {
        /**
         * The fragment is created with the activity and kept in a field, so a test can call its
         * menu handler directly, as the gallery test does.
         */
        final PaintSceneFragment fragment = new PaintSceneFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat needs its theme set before super.onCreate, and the fragment's layout takes
            // its attributes from this theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame needs an id because a fragment transaction names its container by id.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // commitNow adds the fragment synchronously, so its views exist by the time setup()
            // returns to the test.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        }

        /**
         * Events are accepted and ignored. The host only needs to be an EventListener, like the
         * activity it stands in for.
         */
        @Override
        public void onEventDispatch(EventDelegate delegate) {
        }
    }

    /**
     * The colours are rebuilt for every test and added to the cart in this order, so red sits at
     * picker position 0 and blue at 1.
     */
    private Color red, blue;

    @Before
    public void setUp() throws Exception {
        // Singletons outlive a single test in the same JVM, so they are reset first. Otherwise one
        // test's cart, photos or databases would leak into the next.
        resetSingletons(KartModel.class, EditUserPhotoPaintSceneData.class,
                OpenCVFragmentSingleton.class, EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class);
        red = colour(1, 0xFFC62828);
        blue = colour(2, 0xFF1565C0);
        KartModel.getInstance().addColor(red);
        KartModel.getInstance().addColor(blue);
    }

    /**
     * Builds a cart colour whose default ARGB and separate channels agree. For 0xFFC62828 the
     * channels are r 198, g 40 and b 40, and the code is "C-1" for id 1.
     */
    private static Color colour(int id, int argb) {
        Color c = new Color();
        c.setId(id);
        c.setCode("C-" + id);
        c.setDefaultColor(argb);
        c.setRgbR(android.graphics.Color.red(argb));
        c.setRgbG(android.graphics.Color.green(argb));
        c.setRgbB(android.graphics.Color.blue(argb));
        return c;
    }

    /** A photo of two walls: light on the left half, dark on the right. */
    static Bitmap twoWalls(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        // Pixel i lies in column i % w and is light when that column is left of w / 2. For w =
        // 200, columns 0 to 99 are LIGHT and 100 to 199 are DARK. For an odd width such as 5, only
        // columns 0 and 1 are light.
        for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? LIGHT : DARK;
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * Runs every task queued on the paused main looper, including handlers that clicks and layout
     * post.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view, float x, float y) {
        // Down and up share one timestamp and position, so the view sees a tap rather than a drag
        // or long press. Each event is recycled back to its pool once dispatched.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The preview tab, shown. */
    private Host openPreviewTab() {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle after it flushes anything the fragment posted.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return host;
    }

    /** The preview tab turned to the user photo, added to the project as the only one. */
    private Host photoPage(PaintScenePreviewsModel photo) {
        // The photo is added before the activity is built, so the adapter includes it from the
        // start. Page 0 is the camera page, so the only user photo is page 1.
        KartModel.getInstance().addUserPreviewPhoto(photo);
        Host host = openPreviewTab();
        ((PaintScenePreviewViewPager) host.findViewById(R.id.paintscenepager)).setCurrentItem(1);
        idle();
        return host;
    }

    private static PaintScenePreviewsAdapter pages(Host host) {
        return (PaintScenePreviewsAdapter) ((PaintScenePreviewViewPager) host.findViewById(R.id.paintscenepager)).getAdapter();
    }

    /** The view drawn as on screen. */
    static Bitmap drawn(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** As drawn, the scene's wall (the top) shows the colour and its floor band (the bottom) does not. */
    static boolean wallShows(View view, int colour) {
        Bitmap shot = drawn(view);
        // Samples the centre column at a quarter of the height (the wall) and at nine tenths (the
        // floor band). For a 400-pixel-high view these are rows 100 and 360.
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4) == colour
                && shot.getPixel(shot.getWidth() / 2, shot.getHeight() * 9 / 10) != colour;
    }

    @Test
    public void stockSceneIsTintedWithTheColourPickedInTheStripAlsoFullScreen() throws Exception {
        RestServer.start();
        installCatalogue(RuntimeEnvironment.getApplication(), new UserInformationDataSource(RuntimeEnvironment.getApplication()).getGuestUser());
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        PaintScenePreviewViewPager pager = host.findViewById(R.id.paintscenepager);
        assertEquals(4, pager.getAdapter().getCount()); // the camera page, then the catalogue's three stock scenes
        pager.setCurrentItem(1);
        idle();
        for (Color picked : new Color[]{red, blue}) {
            ((DiscreteScrollView) host.findViewById(R.id.picker)).scrollToPosition(picked == red ? 0 : 1);
            // The tint is polled through await rather than asserted straight after the scroll.
            await(() -> wallShows(pages(host).getFragment(1).getView(), picked.getDefaultColor()));

            // and full screen, the same
            pages(host).getFragment(1).getView().findViewById(R.id.show_scene_fullscreen).performClick();
            idle();
            // The page launches full screen for a result. The test builds SceneFullScreen from
            // that intent to render the same scene.
            Intent full = shadowOf(host).getNextStartedActivityForResult().intent;
            SceneFullScreen fullScreen = Robolectric.buildActivity(SceneFullScreen.class, full).setup().get();
            // The image's parent is drawn, so a tint layered over the image in the parent is
            // counted too.
            View screen = (View) fullScreen.findViewById(R.id.image).getParent();
            assertTrue(wallShows(screen, picked.getDefaultColor()));
            fullScreen.findViewById(R.id.exit_scene_fullscreen).performClick();
            assertTrue(fullScreen.isFinishing());
            controller.pause().stop().restart().resume(); // back from full screen, which hid the page
        }
    }

    @Test
    public void galleryPhotoAddedToTheProjectShowsAmongThePreviewsAndCanBeDeleted() throws Exception {
        // Serves a 700 by 1000 two-wall photo from the scenes.test.gallery provider, which the
        // picked URI below names.
        gallery("scenes.test.gallery", "wall.png", twoWalls(700, 1000));
        // Granted up front, so choosing a source goes straight to the picker with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Host host = openPreviewTab();

        host.fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add_custom_photo));
        // Dialog buttons are found by their upper-case text. The first choosePicker entry is the
        // one the next assertion shows launching ACTION_PICK.
        clickDialogButton(host.getResources().getStringArray(R.array.choosePicker)[0].toUpperCase());
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://scenes.test.gallery/1")));
        idle();

        PaintScenePreviewViewPager pager = host.findViewById(R.id.paintscenepager);
        // After a pick the pager turns to the new photo, which is page 1 after the camera page.
        assertEquals(1, pager.getCurrentItem());
        PaintScenePreviewsModel added = pages(host).getScenesDay().get(1);
        assertTrue(added.isUserImage());
        // The picked 700 by 1000 image is expected back as 650 by 900, so the page keeps a resized
        // copy rather than the picked bitmap.
        assertEquals(650, added.getBitmap().getWidth());
        assertEquals(900, added.getBitmap().getHeight());
        assertSame(added, KartModel.getInstance().getUserPreviewPhotos().get(0));
        assertEquals(View.VISIBLE, host.findViewById(R.id.edit_user_photo).getVisibility());

        // Deleting needs the confirmation button. Afterwards only the camera page remains, hence a
        // count of 1.
        pages(host).getFragment(1).getView().findViewById(R.id.delete_scene).performClick();
        clickDialogButton(host.getString(R.string.yes_delete).toUpperCase());
        assertTrue(KartModel.getInstance().getUserPreviewPhotos().isEmpty());
        assertEquals(1, pages(host).getCount());
    }

    @Test
    public void editorFillsTheTouchedWallUndoesAndSavesBackToThePreview() throws Exception {
        PaintScenePreviewsModel photo = new PaintScenePreviewsModel(twoWalls(200, 200), true);
        photo.setOriginalBitmap(photo.getBitmap());
        Host host = photoPage(photo);
        host.findViewById(R.id.edit_user_photo).performClick();
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;

        ActivityController<EditUserPhotoPaintScene> controller = Robolectric.buildActivity(EditUserPhotoPaintScene.class, edit).setup();
        EditUserPhotoPaintScene editor = controller.get();
        // The editor opens on the first cart colour, red, and paints it as the image's background.
        assertEquals(red.getDefaultColor(), ((ColorDrawable) editor.findViewById(R.id.image).getBackground()).getColor());

        // fill (the tool it opens with) on the left wall: it turns see-through, so the colour shows
        tap(editor.findViewById(R.id.image), 30, 60);
        // The fill clears the touched wall to transparent (pixel 0), so the background colour
        // shows through there.
        await(() -> photo.getLastUserLoadedPhotoColorized() != null
                && photo.getLastUserLoadedPhotoColorized().getPixel(30, 60) == 0);
        Bitmap filled = photo.getLastUserLoadedPhotoColorized();
        // (5, 190) is also on the left wall and is cleared by the same fill. (150, 60) is on the
        // dark right wall and stays DARK.
        assertEquals(0, filled.getPixel(5, 190));
        assertEquals(DARK, filled.getPixel(150, 60));

        editor.findViewById(R.id.paint_tool_undo).performClick();
        // Undo brings the left wall back to LIGHT. With the only step undone, the undo button is
        // disabled.
        assertEquals(LIGHT, photo.getLastUserLoadedPhotoColorized().getPixel(30, 60));
        assertFalse(editor.findViewById(R.id.paint_tool_undo).isEnabled());

        tap(editor.findViewById(R.id.image), 150, 60);
        await(() -> photo.getLastUserLoadedPhotoColorized().getPixel(150, 60) == 0);
        editor.findViewById(R.id.paint_tool_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // The editor's result is handed back to the preview tab. Its page then shows the right
        // wall cleared and the undone left wall still LIGHT.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        PaintView page = pages(host).getFragment(1).getView().findViewById(R.id.image);
        assertEquals(0, page.getmBitmap().getPixel(150, 60));
        assertEquals(LIGHT, page.getmBitmap().getPixel(30, 60));
    }

    @Test
    public void editorWithNoSceneToShowOpensWithItsToolsHidden() {
        // Index -1 selects no scene, and the editor then hides its whole tool container.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditUserPhotoPaintScene.class)
                .putExtra("currentPaintSceneSelected", -1);
        EditUserPhotoPaintScene editor = Robolectric.buildActivity(EditUserPhotoPaintScene.class, edit).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.paint_tools_container).getVisibility());
    }

    @Test
    public void aFillTapBesideThePhotoFillsNothingAndCrashesNothing() throws Exception {
        withoutCrashes(() -> {
            PaintScenePreviewsModel photo = new PaintScenePreviewsModel(twoWalls(200, 200), true);
            photo.setOriginalBitmap(photo.getBitmap());
            Host host = photoPage(photo);
            host.findViewById(R.id.edit_user_photo).performClick();
            Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
            EditUserPhotoPaintScene editor = Robolectric.buildActivity(EditUserPhotoPaintScene.class, edit).setup().get();

            // the view is wider than the 200-pixel photo: a tap at its right edge is beside it
            View image = editor.findViewById(R.id.image);
            // The view must be more than 10 pixels wider than the 200-pixel photo, so a tap 5
            // pixels from its right edge falls outside the photo.
            assertTrue(image.getWidth() > 210);
            tap(image, image.getWidth() - 5, 60);
            // Twenty 25 ms rounds of sleeping and idling give any background fill time to finish
            // before the check that none ran.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                idle();
            }
            assertNull(photo.getLastUserLoadedPhotoColorized());
        });
    }

    @Test
    public void eraserRestoresThePhotoWhereTheFillCutItOut() throws Exception {
        // a photo with a light upper part and a dark lower one, seen first on its preview page
        Bitmap two = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The whole bitmap is painted DARK, then the clipped canvas repaints rows 0 to 117 LIGHT,
        // leaving rows 118 to 199 dark.
        new Canvas(two).drawColor(DARK);
        Canvas upper = new Canvas(two);
        upper.clipRect(0, 0, 200, 118);
        upper.drawColor(LIGHT);
        PaintScenePreviewsModel photo = new PaintScenePreviewsModel(two, true);
        photo.setOriginalBitmap(two);
        Host host = photoPage(photo);
        // The photo is drawn on its preview page before the editor is opened, and drawn again in
        // the editor before the first tap.
        drawn(pages(host).getFragment(1).getView().findViewById(R.id.image));
        host.findViewById(R.id.edit_user_photo).performClick();
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        EditUserPhotoPaintScene editor = Robolectric.buildActivity(EditUserPhotoPaintScene.class, edit).setup().get();
        drawn(editor.findViewById(R.id.image));

        // the fill cuts the light part out; the eraser brings the photo back where it touches
        tap(editor.findViewById(R.id.image), 160, 60);
        await(() -> photo.getLastUserLoadedPhotoColorized().getPixel(160, 200) == 0);
        // With the eraser selected, touching the cut-out area should show the original photo again
        // rather than the colour.
        editor.findViewById(R.id.paint_tool_eraser).performClick();
        tap(editor.findViewById(R.id.image), 160, 200);
        assertEquals(LIGHT, drawn(editor.findViewById(R.id.image)).getPixel(160, 200));
    }

    @Test
    public void arPageOpensFullScreenWithoutACameraAndHandsThePointBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Passes a point and the size of the previous fragment, as the page would. The point is
        // expected back unchanged in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARCVSceneFullScreen.class)
                .putExtra("pointX", 100).putExtra("pointY", 150)
                .putExtra("previousFragmentWidth", 300).putExtra("previousFragmentHeight", 400);
        ARCVSceneFullScreen activity = Robolectric.buildActivity(ARCVSceneFullScreen.class, intent).setup().get();
        idle();

        View exit = activity.findViewById(R.id.exit_scene_fullscreen);
        assertEquals(View.VISIBLE, exit.getVisibility());
        // Full screen shows only the exit button, never the button that opens full screen.
        assertEquals(View.GONE, activity.findViewById(R.id.show_scene_fullscreen).getVisibility());
        exit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra("pointX", 0));
        assertTrue(activity.isFinishing());

        // the camera picker opens too; with no camera frame, capture adds no photo and stays open
        ActivityController<ARCVImagePickerActivity> picker = Robolectric.buildActivity(ARCVImagePickerActivity.class).setup();
        idle();
        picker.get().findViewById(R.id.btnCapture).performClick();
        idle();
        assertFalse(picker.get().isFinishing());
        assertTrue(KartModel.getInstance().getUserPreviewPhotos() == null || KartModel.getInstance().getUserPreviewPhotos().isEmpty());
        // a camera refusal the user made final is not asked again
        picker.get().onRequestPermissionsResult(PermissionsDelegate.REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(picker.get()).getLastRequestedPermission());
        // The picker is torn down explicitly, taking it through pause, stop and destroy.
        picker.pause().stop().destroy();
    }
}
