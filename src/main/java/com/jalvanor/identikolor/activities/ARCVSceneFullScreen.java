package com.jalvanor.identikolor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.fragments.OpenCVFragment;
import com.jalvanor.identikolor.utils.PermissionsDelegate;

/**
 * The AR page full screen: an OpenCVFragment in full-screen mode, which takes the sample point and
 * the size of the page that opened it from this activity's extras and hands them back on exit.
 */
public class ARCVSceneFullScreen extends AppCompatActivity {

    private static final String[] POINT_EXTRAS = {"pointX", "pointY", "previousFragmentWidth", "previousFragmentHeight"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("fullscreen", true);
            Intent intent = getIntent();
            for (String key : POINT_EXTRAS) {
                args.putInt(key, intent.getIntExtra(key, 0));
            }
            OpenCVFragment fragment = new OpenCVFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /** The fragment asks for the camera through this activity: once granted, it starts. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OpenCVFragment
                && new PermissionsDelegate(this).resultGranted(requestCode, permissions, grantResults)) {
            ((OpenCVFragment) fragment).startCVandCapture();
        }
    }
}
