/* Stand-in for the colour reader ("cube"): a BLE peripheral on Robolectric's Bluetooth shadows. */
package standin.cube;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the colour-reader device ("cube"), a BLE peripheral, on Robolectric's Bluetooth
 * shadows. It advertises the name "Cube" to every running LE scan, and on connection exposes the
 * UART service (RX written by the app, TX notified), the battery service and the device
 * information service with its serial number. It answers the command packets
 * <code>7E &lt;size&gt; &lt;command&gt; 00 &lt;payload&gt;</code>: ping, temperature, brightness,
 * colour, idle timer get/set and calibration (progress replies, then "completed"); any other
 * command gets the "not recognised" error. {@link #tap()} pushes a live colour reading, as the
 * device does when it is put on a surface.
 * <p>
 * Settings (system properties): {@value #LAB_SETTING} = "L,a,b" of the reading (D50),
 * {@value #SERIAL_SETTING} = serial number, {@value #SILENT_SETTING} = "true" for a device that
 * advertises but never answers a connection.
 * <p>
 * Reads and writes reach it through {@link StandInCubeGatt}, which a test or run installs with
 * {@code @Config(shadows = StandInCubeGatt.class)}.
 */
public class StandInCube {

    public static final String LAB_SETTING = "cube.lab";
    public static final String SERIAL_SETTING = "cube.serial";
    public static final String SILENT_SETTING = "cube.silent";
    public static final String ADDRESS = "C0:BE:00:00:00:01";

    static final UUID UART_SERVICE = UUID.fromString("9B2A0001-FDDE-11E2-B778-0800200C9A66");
    static final UUID RX = UUID.fromString("9B2A0002-FDDE-11E2-B778-0800200C9A66");
    static final UUID TX = UUID.fromString("9B2A0003-FDDE-11E2-B778-0800200C9A66");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    static final UUID SERIAL_NUMBER = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte MAGIC = 0x7E;
    private static final int ERROR_NOT_RECOGNISED = 0xF9;
    private static final int ERROR_INVALID_PACKET = 0xFA;
    private static final int CALIBRATION_STEPS = 5;
    private static final long CALIBRATION_STEP_MS = 200;
    private static final long ADVERTISING_INTERVAL_MS = 100;

    private static final Map<String, StandInCube> CUBES = new HashMap<>();
    private final Set<BluetoothGattDescriptor> subscribed = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;
    private BluetoothGattCharacteristic battery;
    private int batteryLevel = 87;
    private int idleTimer = 300;
    private float temperature = 24.5f;
    private float brightness = 310f;
    private int calibrations;
    private boolean advertising;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            byte[] record = {0x02, 0x01, 0x06, 0x05, 0x09, 'C', 'u', 'b', 'e'};
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks().toArray(new BluetoothAdapter.LeScanCallback[0])) {
                callback.onLeScan(device, -52, record);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private StandInCube(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        // the phone's side: an LE radio that is on
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Cube");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Switches the cube on: it advertises until a phone connects. */
    public static StandInCube start(Context context) {
        StandInCube cube = new StandInCube(context);
        CUBES.put(ADDRESS, cube);
        cube.startAdvertising();
        return cube;
    }

    /** Switches the cube off. */
    public void stop() {
        advertising = false;
        handler.removeCallbacksAndMessages(null);
        CUBES.remove(ADDRESS);
    }

    static StandInCube forGatt(BluetoothGatt gatt) {
        return CUBES.get(gatt.getDevice().getAddress());
    }

    /** Pushes a live colour reading: the Lab value of the setting, as three big-endian floats. */
    public void tap() {
        float[] lab = readLab();
        notifyPacket(reply(0x40, ByteBuffer.allocate(12).putFloat(lab[0]).putFloat(lab[1]).putFloat(lab[2]).array()));
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        if (gatt != null && notifying(battery)) {
            battery.setValue(new byte[]{(byte) level});
            callback().onCharacteristicChanged(gatt, battery, battery.getValue());
        }
    }

    public int getIdleTimer() {
        return idleTimer;
    }

    public int getCalibrations() {
        return calibrations;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    private void startAdvertising() {
        if (!advertising) {
            advertising = true;
            handler.post(advertise);
        }
    }

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        if (Boolean.getBoolean(SILENT_SETTING)) {
            return;
        }
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);

        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic txChar = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        txChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(txChar);

        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        level.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        batteryService.addCharacteristic(level);

        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(new BluetoothGattCharacteristic(SERIAL_NUMBER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));

        shadow.addDiscoverableService(uart);
        shadow.addDiscoverableService(batteryService);
        shadow.addDiscoverableService(info);
        shadow.allowCharacteristicNotification(txChar);
        shadow.allowCharacteristicNotification(level);

        gatt = newGatt;
        tx = txChar;
        battery = level;
        advertising = false;
        // the link comes up a moment later, as over the air
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    void onDisconnected(BluetoothGatt closed) {
        if (closed == gatt) {
            gatt = null;
            handler.removeCallbacksAndMessages(null);
            startAdvertising();
        }
    }

    /** A notification descriptor that reached the device: on for the enable value, else off. */
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, byte[] value) {
        if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            subscribed.add(descriptor);
        } else {
            subscribed.remove(descriptor);
        }
    }

    /** A read request: answered a moment later with the characteristic's value. */
    boolean onRead(final BluetoothGatt from, final BluetoothGattCharacteristic characteristic) {
        if (from != gatt) {
            return false;
        }
        final byte[] value;
        if (SERIAL_NUMBER.equals(characteristic.getUuid())) {
            value = System.getProperty(SERIAL_SETTING, "CB-000117").getBytes(StandardCharsets.UTF_8);
        } else if (BATTERY_LEVEL.equals(characteristic.getUuid())) {
            value = new byte[]{(byte) batteryLevel};
        } else {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (from == gatt) {
                    characteristic.setValue(value);
                    ((ShadowBluetoothGatt) Shadow.extract(from)).readIncomingCharacteristic(characteristic);
                }
            }
        });
        return true;
    }

    /** A packet written to RX. */
    void onWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] packet) {
        if (from != gatt || !RX.equals(characteristic.getUuid())) {
            return;
        }
        if (packet == null || packet.length < 4 || packet[0] != MAGIC || (packet[1] & 0x20) != 0
                || packet[1] != packet.length - 4) {
            notifyPacket(error(packet != null && packet.length > 2 ? packet[2] & 0xff : 0, ERROR_INVALID_PACKET));
            return;
        }
        int command = packet[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(packet, 4, packet.length);
        switch (command) {
            case 0x02: // ping
                notifyPacket(reply(command, new byte[0]));
                break;
            case 0x40: // live colour
                tap();
                break;
            case 0x41: // temperature
                notifyPacket(reply(command, ByteBuffer.allocate(4).putFloat(temperature).array()));
                break;
            case 0x46: // brightness
                notifyPacket(reply(command, ByteBuffer.allocate(4).putFloat(brightness).array()));
                break;
            case 0x50: // set idle timer
                idleTimer = ByteBuffer.wrap(payload).getChar();
                notifyPacket(reply(command, payload));
                break;
            case 0x51: // get idle timer
                notifyPacket(reply(command, ByteBuffer.allocate(2).putChar((char) idleTimer).array()));
                break;
            case 0x06: // calibration
                if (payload.length == 1 && payload[0] == 0x01) {
                    calibrate();
                } else {
                    notifyPacket(error(command, ERROR_INVALID_PACKET));
                }
                break;
            default:
                notifyPacket(error(command, ERROR_NOT_RECOGNISED));
        }
    }

    /** Reports each calibration step, then "completed" (status 1 = started, 3 = completed). */
    private void calibrate() {
        for (int step = 1; step <= CALIBRATION_STEPS; step++) {
            final byte[] progress = reply(0x06, new byte[]{0x01, (byte) step, CALIBRATION_STEPS});
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPacket(progress);
                }
            }, step * CALIBRATION_STEP_MS);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calibrations++;
                notifyPacket(reply(0x06, new byte[]{0x03, CALIBRATION_STEPS, CALIBRATION_STEPS}));
            }
        }, (CALIBRATION_STEPS + 1) * CALIBRATION_STEP_MS);
    }

    private static byte[] reply(int command, byte[] payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[0] = MAGIC;
        packet[1] = (byte) (0x20 | payload.length);
        packet[2] = (byte) command;
        packet[3] = 0;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }

    private static byte[] error(int command, int code) {
        return new byte[]{MAGIC, 0x20, (byte) command, (byte) code};
    }

    /** Sends a packet on TX, a moment later, if the phone enabled its notifications. */
    private void notifyPacket(final byte[] packet) {
        final BluetoothGatt to = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (to != null && to == gatt && notifying(tx)) {
                    tx.setValue(packet);
                    callback().onCharacteristicChanged(to, tx, packet.clone());
                }
            }
        });
    }

    private boolean notifying(BluetoothGattCharacteristic characteristic) {
        return subscribed.contains(characteristic.getDescriptor(CCCD));
    }

    private BluetoothGattCallback callback() {
        return ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback();
    }

    private static float[] readLab() {
        String[] parts = System.getProperty(LAB_SETTING, "50,0,0").split(",");
        return new float[]{Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()), Float.parseFloat(parts[2].trim())};
    }
}
