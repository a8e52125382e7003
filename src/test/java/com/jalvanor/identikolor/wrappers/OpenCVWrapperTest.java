package com.jalvanor.identikolor.wrappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class OpenCVWrapperTest {

    /**
     * OpenCV first, then the app's library, as OpenCVFragment loads them. The tests share one JVM,
     * where a Robolectric test's class loader may hold them already, and a JNI library serves one
     * class loader: so this test loads copies of its own.
     */
    @BeforeClass
    public static void load() throws Exception {
        for (String name : new String[]{Core.NATIVE_LIBRARY_NAME, "mixed_sample"}) {
            File found = null;
            for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
                File f = new File(dir, System.mapLibraryName(name));
                if (found == null && f.isFile()) found = f;
            }
            assertNotNull(name, found);
            Path copy = Files.createTempFile(name, ".so");
            copy.toFile().deleteOnExit();
            Files.copy(found.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.toString());
        }
    }

    /** 80x60 RGBA: a light left half and a dark right half, split by a vertical edge at x = 40. */
    private static Mat twoRegions() {
        Mat img = new Mat(60, 80, CvType.CV_8UC4, new Scalar(200, 200, 200, 255));
        img.submat(new Rect(40, 0, 40, 60)).setTo(new Scalar(60, 60, 60, 255));
        return img;
    }

    private static double[] px(Mat m, int x, int y) {
        return m.get(y, x);
    }

    @Test
    public void paintsTheTouchedRegionOnlyAndAllOfIt() {
        // live page: the chosen colour, opaque, laid over the touched region, up to its edge
        Mat img = twoRegions();
        OpenCVWrapper.processImage(img.getNativeObjAddr(), 255, 0, 0, 255, 10, 30, 20, 40, -1L, false);
        for (int y : new int[]{0, 30, 59}) {
            for (int x = 0; x < 40; x++) assertArrayEquals(x + "," + y, new double[]{255, 0, 0, 255}, px(img, x, y), 1);
            assertArrayEquals(new double[]{60, 60, 60, 255}, px(img, 41, y), 0);
        }
        assertArrayEquals(new double[]{60, 60, 60, 255}, px(img, 79, 0), 0);

        // image picker's capture: (0, 0, 0, 0) replaces the touched region, which turns transparent
        img = twoRegions();
        OpenCVWrapper.processImage(img.getNativeObjAddr(), 0, 0, 0, 0, 70, 30, 20, 40, -1L, true);
        for (int x = 40; x < 80; x++) assertArrayEquals(new double[]{0, 0, 0, 0}, px(img, x, 30), 0);
        assertArrayEquals(new double[]{200, 200, 200, 255}, px(img, 20, 30), 0);

        // a point outside the image paints nothing
        img = twoRegions();
        OpenCVWrapper.processImage(img.getNativeObjAddr(), 255, 0, 0, 255, 80, 30, 20, 40, -1L, false);
        assertArrayEquals(new double[]{200, 200, 200, 255}, px(img, 20, 30), 0);
    }
}
