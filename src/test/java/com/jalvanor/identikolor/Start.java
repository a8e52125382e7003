/*
 * Starts RestServer and StandInCube, then runs MainActivity under Robolectric with native
 * graphics. The main looper is stepped until no ProgressDialog is showing or a minute has passed.
 * Then the decor view is drawn into a bitmap, and each showing dialog is drawn centred on top
 * after a single dim layer, so the PNG shows dialogs as a user would see them.
 */
package com.jalvanor.identikolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.server.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.cube.StandInCube;
import standin.cube.StandInCubeGatt;

/**
 * Starts the program on this machine: the REST and cube stand-ins, then MainActivity under
 * Robolectric as the host. Saves the first screen as start-screen.png in the build folder and
 * prints the texts on it. Run with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandInCubeGatt.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("REST stand-in at " + RestServer.start());
        StandInCube.start(RuntimeEnvironment.getApplication());
        System.out.println("Cube stand-in at " + StandInCube.ADDRESS);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // let the first screen settle: the first catalogue download and its progress dialogs
        long end = System.currentTimeMillis() + 60000;
        // Each round advances the looper's clock by 100 ms, then sleeps so other threads can
        // deliver replies. The do-while checks busy only after a first round, since right after
        // setup no dialog may be shown yet.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        } while (busy() && System.currentTimeMillis() < end);

        View screen = main.getWindow().getDecorView();
        // The w360dp-h640dp-xxhdpi qualifiers (3 px per dp) give a 1080x1920 screen, which sets
        // the size the decor view is laid out to.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        System.out.println("--- screen texts ---");
        printTexts(screen);
        boolean dimmed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            // The black layer at alpha 0x99 (60%) is drawn once, however many dialogs are showing.
            if (!dimmed) canvas.drawColor(0x99000000);
            dimmed = true;
            canvas.save();
            // Dialog windows are not part of the activity's view tree, so each is centred by hand;
            // for example, a 900 px wide dialog on a 1080 px shot is shifted right by 90.
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            System.out.println("--- dialog ---");
            printTexts(window);
        }
        // the build folder: test-classes/com/jalvanor/identikolor/Start.class is four levels down
        File png = new File(Start.class.getResource("Start.class").toURI());
        // Five steps up: Start.class, identikolor, jalvanor, com and test-classes, leaving the
        // folder that holds test-classes.
        for (int i = 0; i < 5; i++) png = png.getParentFile();
        png = new File(png, "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing ProgressDialog counts as busy, so an alert ends the wait and appears
            // in the shot.
            if (dialog.isShowing() && dialog instanceof ProgressDialog) return true;
        }
        return false;
    }

    private static void printTexts(View view) {
        // Skips hidden views and views clipped entirely off screen, then recurses depth-first in
        // child order, so texts print top-down as laid out in the tree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
