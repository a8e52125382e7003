package com.zalbevia.cube.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cube.StandInCube;
import standin.cube.StandInCubeGatt;

/** The queue's routing: replies to their command, the cube's own packets and battery values to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCubeGatt.class)
public class CommandQueueTest {

    private final List<String> events = new ArrayList<>();
    private StandInCube device;
    private Cube cube;

    private final CubeListener listener = new CubeListener() {
        @Override public void onDisconnect(Throwable t) { events.add("disconnected"); }
        @Override public void onFetchBatteryLevel(int level) { events.add("battery " + level); }
        @Override public void onFetchStoredColors(ColorSwatch[] colors) { }
        @Override public void onFetchLiveColor(ColorSwatch color) { events.add("live"); }
        @Override public void onCalibratingWithProgress(int step, int steps) { }
        @Override public void onFinishCalibrating() { }
        @Override public void onFetchTemperature(float temp) { events.add("temperature " + temp); }
        @Override public void onFetchBrightness(float brightness) { events.add("brightness " + brightness); }
        @Override public void onFetchIdleTimerValue(int value) { events.add("idle " + value); }
        @Override public void onSetIdleTimerValue(int value) { events.add("idle set " + value); }
    };

    @After
    public void tearDown() {
        if (cube != null) cube.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        device.stop();
    }

    @Test
    public void connectFetchesAreAllAnsweredAndLaterCommandsRunInOrder() {
        device = StandInCube.start(RuntimeEnvironment.getApplication());
        new CubeConnector(RuntimeEnvironment.getApplication()).connect(new CubeConnectorListener() {
            @Override public void onConnectedToCube(Cube connected) { cube = connected; cube.setListener(listener); }
            @Override public void onFailedToConnectToCubeWithError(Throwable t) { events.add("failed " + t); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the temperature and brightness replies arrive while the idle-timer fetch waits: it still gets its reply
        assertEquals("[temperature 24.5, brightness 310.0, idle 300, battery 87]", events.toString());

        events.clear();
        cube.sendIdleTimerValue(600);
        cube.fetchIdleTimerValue();
        device.setBatteryLevel(42);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[battery 42, idle set 600, idle 600]", events.toString());
        assertEquals(600, device.getIdleTimer());
    }
}
