package com.zalbevia.cube.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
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

    /**
     * Cleared or checked by each test; the order of entries is the order the callbacks arrived.
     */
    private final List<String> events = new ArrayList<>();
    private StandInCube device;
    private Cube cube;

    /**
     * Stored-colour and calibration callbacks record nothing, so they can never appear in events.
     */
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

    private final CubeConnectorListener connectListener = new CubeConnectorListener() {
        // The listener is attached only once connected, so only callbacks that arrive after this
        // show up; the cube field is also what tearDown disconnects.
        @Override public void onConnectedToCube(Cube connected) { cube = connected; cube.setListener(listener); }
        @Override public void onFailedToConnectToCubeWithError(Throwable t) { events.add("failed " + t.getMessage()); }
    };

    @After
    public void tearDown() {
        // cube stays null when the connection failed, as in the Bluetooth-off test.
        if (cube != null) cube.disconnect();
        // Stopping the device clears its pending posts, so the looper runs first to deliver the
        // disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        device.stop();
    }

    private void connect() {
        device = StandInCube.start(RuntimeEnvironment.getApplication());
        new CubeConnector(RuntimeEnvironment.getApplication()).connect(connectListener);
        // One simulated second covers advertising, which repeats every 100 ms, the delayed link-up
        // and the fetches sent on connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectFetchesAreAllAnsweredAndLaterCommandsRunInOrder() {
        connect();
        // the temperature and brightness replies arrive while the idle-timer fetch waits: it still gets its reply
        assertEquals("[temperature 24.5, brightness 310.0, idle 300, battery 87]", events.toString());

        events.clear();
        cube.sendIdleTimerValue(600);
        cube.fetchIdleTimerValue();
        // setBatteryLevel calls the notification callback directly, while command replies are
        // posted to the looper, so "battery 42" is recorded before either idle reply even though
        // the commands were sent first.
        device.setBatteryLevel(42);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // "idle set 600" ahead of "idle 600" shows the commands ran in the order they were sent.
        assertEquals("[battery 42, idle set 600, idle 600]", events.toString());
        assertEquals(600, device.getIdleTimer());
    }

    @Test
    public void aWriteRefusedWhileTheBatteryIsReadDoesNotHoldUpTheNextCommand() {
        connect();
        // the battery read is still pending when the timer is set: the GATT refuses that write
        cube.fetchBatteryLevel();
        cube.sendIdleTimerValue(900);
        // The short run lets the pending battery read finish before the second write, which can go
        // through only if the queue moved past the refused one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        cube.sendIdleTimerValue(120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // contains rather than a full list, because other callbacks may land in between; the whole
        // list is the failure message.
        assertTrue(events.toString(), events.contains("idle set 120"));
    }

    @Test
    public void everyConnectWhileBluetoothIsOffReportsIt() {
        device = StandInCube.start(RuntimeEnvironment.getApplication());
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        CubeConnector connector = new CubeConnector(RuntimeEnvironment.getApplication());
        connector.connect(connectListener);
        // The second connect on the same connector must also report the failure.
        connector.connect(connectListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[failed Bluetooth is disabled, failed Bluetooth is disabled]", events.toString());
    }
}
