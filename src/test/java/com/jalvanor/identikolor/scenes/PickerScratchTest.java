package com.jalvanor.identikolor.scenes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PickerScratchTest {
    @Test
    public void picker() throws Exception {
        System.out.println("CFG " + getClass().getClassLoader().getResource("com/android/tools/test_config.properties"));
        android.content.pm.PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.jalvanor.identikolor", android.content.pm.PackageManager.GET_SERVICES | android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS);
        System.out.println("SERVICES " + java.util.Arrays.toString(pi.services));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ARCVImagePickerActivity> c = Robolectric.buildActivity(ARCVImagePickerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PICKER started");
        c.get().findViewById(com.jalvanor.identikolor.R.id.btnCapture).performClick();
        c.pause();
        System.out.println("PICKER paused");
        c.stop().destroy();
    }
}
