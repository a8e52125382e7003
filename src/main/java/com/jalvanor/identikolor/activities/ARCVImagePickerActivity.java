package com.jalvanor.identikolor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.fragments.OpenCVFragmentImagePicker;
import com.jalvanor.identikolor.utils.PermissionsDelegate;

/**
 * Takes a photo for the project with the camera (OpenCVFragmentImagePicker): the fragment adds it
 * to the project's photos and finishes this activity with RESULT_OK, or RESULT_CANCELED.
 */
public class ARCVImagePickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new OpenCVFragmentImagePicker()).commit();
        }
    }

    /** The fragment asks for the camera through this activity: once granted, it starts. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OpenCVFragmentImagePicker
                && new PermissionsDelegate(this).resultGranted(requestCode, permissions, grantResults)) {
            ((OpenCVFragmentImagePicker) fragment).startCVandCapture();
        }
    }
}
