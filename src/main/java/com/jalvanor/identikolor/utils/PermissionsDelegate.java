package com.jalvanor.identikolor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsDelegate {

    private final Activity activity;
    public static final int REQUEST_CODE = 10;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        int permissionState =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE);
    }

    /**
     * Checks only the first permission. Any other request code returns false so other handlers can
     * take it. On denial it asks again only while the system would still show the request, not
     * after the user chose not to be asked again.
     */
    public boolean resultGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (grantResults.length < 1) {
            return false;
        }
        if (!permissions[0].equals(Manifest.permission.CAMERA)) {
            return false;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            requestCameraPermission();
        }
        return false;
    }
}
