package com.jalvanor.identikolor.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVSceneFullScreen;
import com.jalvanor.identikolor.activities.EditUserPhotoPaintScene;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.models.EditUserPhotoPaintSceneData;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenesTest {

    static final int LIGHT = 0xFFD0D0D0, DARK = 0xFF404040;

    private Color red;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{KartModel.class, EditUserPhotoPaintSceneData.class,
                OpenCVFragmentSingleton.class, EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class}) {
            Field f = singleton.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        red = new Color();
        red.setId(1);
        red.setCode("R-1");
        red.setDefaultColor(0xFFC62828);
        red.setRgbR(0xC6);
        red.setRgbG(0x28);
        red.setRgbB(0x28);
        KartModel.getInstance().addColor(red);
    }

    /** A photo of two walls: light on the left half, dark on the right. */
    static Bitmap twoWalls(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? LIGHT : DARK;
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorFillsTheTouchedWallUndoesAndSavesTheEditedPhoto() throws Exception {
        PaintScenePreviewsModel photo = new PaintScenePreviewsModel(twoWalls(200, 200), true);
        photo.setOriginalBitmap(photo.getBitmap());
        KartModel.getInstance().addUserPreviewPhoto(photo);

        // as the preview tab opens it for its page 1 (page 0 is the camera)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserPhotoPaintScene.class)
                .putExtra("currentPaintSceneSelected", 1);
        ActivityController<EditUserPhotoPaintScene> controller = Robolectric.buildActivity(EditUserPhotoPaintScene.class, intent).setup();
        EditUserPhotoPaintScene editor = controller.get();
        assertEquals(red.getDefaultColor(), ((ColorDrawable) editor.findViewById(R.id.image).getBackground()).getColor());

        // fill (the tool it opens with) on the left wall: it turns see-through, so the colour shows
        tap(editor.findViewById(R.id.image), 30, 60);
        await(() -> photo.getLastUserLoadedPhotoColorized() != null
                && photo.getLastUserLoadedPhotoColorized().getPixel(30, 60) == 0);
        Bitmap filled = photo.getLastUserLoadedPhotoColorized();
        assertEquals(0, filled.getPixel(5, 190));
        assertEquals(DARK, filled.getPixel(150, 60));

        editor.findViewById(R.id.paint_tool_undo).performClick();
        assertEquals(LIGHT, photo.getLastUserLoadedPhotoColorized().getPixel(30, 60));
        assertTrue(!editor.findViewById(R.id.paint_tool_undo).isEnabled());

        tap(editor.findViewById(R.id.image), 150, 60);
        await(() -> photo.getLastUserLoadedPhotoColorized().getPixel(150, 60) == 0);
        editor.findViewById(R.id.paint_tool_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        PaintScenePreviewsModel saved = EditUserPhotoPaintSceneData.getInstance().getPaintScenePreviewsModel();
        assertSame(photo, saved);
        assertEquals(0, saved.getTouchUpBitmap().getPixel(150, 60));
        assertEquals(LIGHT, saved.getTouchUpBitmap().getPixel(30, 60));
    }

    @Test
    public void arPageOpensFullScreenWithoutACameraAndHandsThePointBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARCVSceneFullScreen.class)
                .putExtra("pointX", 100).putExtra("pointY", 150)
                .putExtra("previousFragmentWidth", 300).putExtra("previousFragmentHeight", 400);
        ARCVSceneFullScreen activity = Robolectric.buildActivity(ARCVSceneFullScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View exit = activity.findViewById(R.id.exit_scene_fullscreen);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.show_scene_fullscreen).getVisibility());
        exit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals(100, result.getIntExtra("pointX", 0));
        assertTrue(activity.isFinishing());
    }
}
