/*
 * Helpers for getting a user photo into the app. They build a timestamped JPEG path under the
 * public Pictures folder for a camera capture, list the storage and camera permissions still
 * missing, and turn a camera or gallery result into a bitmap. getResizedImage drives the load: it
 * takes the path and rotation either from the capture Uri's EXIF data or from the gallery item's
 * MediaStore row (via getPath and getRotation), decodes at a reduced sample size, rotates with
 * rotateImageIfRequired and crops to 650 by 900. The capture Uri must be a file Uri such as
 * getOutputMediaFileUri makes, because its path is opened directly as a file.
 */
package com.jalvanor.identikolor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.android.Utils;

public class AddUserImageUtils {

    /** Create a file Uri for saving an image */
    public static Uri getOutputMediaFileUri(int type, String folderName){
        // When getOutputMediaFile returns null (the folder can't be made, or type isn't 1),
        // Uri.fromFile receives null and throws NullPointerException.
        return Uri.fromFile(getOutputMediaFile(type, folderName));
    }

    /** Create a File for saving an image */
    public static File getOutputMediaFile(int type, String folderName){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // mkdirs also creates missing parents. A false result means the folder is still
            // absent, so the caller gets null, logged with folderName as the tag.
            if (! mediaStorageDir.mkdirs()){
                Log.d(folderName, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Names are built to the second, so two calls in the same second and folder yield the same
        // file.
        File mediaFile;
        // type 1 is an image; other types are not supported
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else  {
            return null;
        }

        return mediaFile;
    }

    public static  List<String> checkPermissions(Activity act) {
        // Only permissions not yet granted are added. An empty list means both are already held
        // and no request is needed.
        List<String> reqPermissions = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.CAMERA);
        }


        return reqPermissions;

    }

    /**
     * An empty grantResults array returns true, since nothing fails the check.
     */
    public static boolean areAllGranted(int[] grantResults) {
        for (int res: grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * Reads the file path from the MediaStore DATA column of the first row the query returns, or
     * null when there is no cursor, no row or no such column.
     */
    public static String getPath(Uri uri, Activity act) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        String imagePath = cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0 ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
        cursor.close();
        return imagePath;
    }

    public static int getRotation(Context context, Uri imageUri) {
        int rotation = 0;
        ContentResolver content = context.getContentResolver();


        // The rows are sorted newest date_added first, and the loop breaks after one row. The
        // result is that row's orientation, or 0 when the cursor is null or empty.
        Cursor mediaCursor = content.query(imageUri,
                new String[] { "orientation", "date_added" },
                null, null, "date_added desc");

        if (mediaCursor != null && mediaCursor.getCount() != 0) {
            while(mediaCursor.moveToNext()){
                rotation = mediaCursor.getInt(0);
                break;
            }
        }
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        return rotation;
    }

    public static Bitmap rotateImageIfRequired( Bitmap img, int rotation) {

        // With a nonzero rotation, a new filtered copy is returned and the input is recycled, so
        // callers must not touch the bitmap they passed in.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
            img.recycle();
            return rotatedImg;
        } else {
            return img;
        }
    }

    public static Bitmap getResizedImage(int requestCode, int resultCode, Intent data, Uri imageUri, Activity act) throws IOException {

        String path = null;
        int rotation = 0;
        // A missing EXIF tag defaults to 1. Any value other than the three plain rotations,
        // mirrored ones included, leaves rotation at 0.
        if (requestCode == Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && imageUri != null) {
            path = imageUri.getPath();
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        }

        //From Gallery -> data != null
        if (requestCode == Constants.IMAGE_GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // On this path rotation comes from the MediaStore orientation column, not EXIF.
            Uri selectedImage = data.getData();
            path =  getPath(selectedImage, act);
            rotation = getRotation(act, selectedImage);

        }

        int width, height;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        width = bounds.outWidth;
        height = bounds.outHeight;
        int oWidth = 650;
        int oHeight = 900;
        // The first decode reads only the bounds, so the full image isn't loaded. Example:
        // 3000x4000 gives min(3000/650, 4000/900) = min(4, 4) = 4, so about 750x1000 is decoded. A
        // side smaller than 650 or 900 makes this 0, which BitmapFactory treats as 1. The sizes
        // are measured before rotation.
        int picScale = Math.min(width / oWidth, height / oHeight);

        bounds.inJustDecodeBounds = false;
        bounds.inSampleSize = picScale;
        bounds.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, bounds);
        bitmap = rotateImageIfRequired(bitmap, rotation);
        bitmap= Utils.scaleCenterCrop(bitmap, oHeight, oWidth);

        return bitmap;
    }


}
