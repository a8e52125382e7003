/*
 * Robolectric tests, with native graphics, of the image helpers used when adding a user picture.
 * The first writes a 1000x900 PNG into an activity's cache directory and passes its file Uri as
 * the result of a camera capture. It checks that getResizedImage returns a 650x900 bitmap made
 * only of the green centre, so both coloured side bands were cut away. The second checks that a
 * gallery Uri with no matching media row yields a null path.
 */
package com.jalvanor.identikolor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing and PNG compression produce real pixels that getPixel
 * can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddUserImageUtilsTest {

    @Test
    public void cameraPhotoIsCutToThe650x900CentreOfTheImage() throws Exception {
        // 1000x900 photo: red and blue bands at the sides, green in the middle 700 columns
        Bitmap photo = Bitmap.createBitmap(1000, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // Red fills columns 0 to 149 and blue fills 850 to 999; a centred 650-wide cut starts at
        // (1000 - 650) / 2 = 175 and ends at 824, wholly inside the green 150 to 849.
        canvas.drawRect(0, 0, 150, 900, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(850, 0, 1000, 900, paint);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "IMG_1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The intent argument is null, so the photo reaches the method only through the file Uri.
        Bitmap resized = AddUserImageUtils.getResizedImage(Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE,
                Activity.RESULT_OK, null, Uri.fromFile(file), activity);

        assertEquals(650, resized.getWidth());
        assertEquals(900, resized.getHeight());
        // Result columns 0, 325 and 649 map to source columns 175, 500 and 824, and rows 0 and 899
        // are the top and bottom edges, so any band left in would show up here.
        for (int x : new int[]{0, 325, 649}) {
            for (int y : new int[]{0, 899}) {
                assertEquals(Color.GREEN, resized.getPixel(x, y));
            }
        }
    }

    @Test
    public void aGalleryPickThatTheResolverCannotFindHasNoPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is put into the media store first, so looking up this row finds nothing.
        assertNull(AddUserImageUtils.getPath(Uri.parse("content://media/external/images/media/1"), activity));
    }
}
