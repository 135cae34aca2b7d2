// Stand-in for the HUD display (BLE peripheral "V-checker"), played under Robolectric's Bluetooth shadows:
// it advertises, offers the Nordic UART service, reassembles the command frames the app writes in 20-byte
// packets and answers each with a frame of the same command ID (header 0x55AA8101) through RX notifications.
package standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class HudDevice {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01", NAME = "V-checker";
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> frames = new ArrayList<>();
    private final Map<Integer, byte[]> values = new HashMap<>();
    private final Map<Integer, Integer> errors = new HashMap<>();
    private final Set<Integer> silent = new HashSet<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private String version = "HUD H402 V1.0";
    /** false: the next connections offer the UART service without its RX characteristic */
    public boolean offersRx = true;

    public static HudDevice install(Application app) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        byte[] name = NAME.getBytes();
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;                  // flags
        adv[3] = (byte) (name.length + 1); adv[4] = 0x09;           // complete local name
        System.arraycopy(name, 0, adv, 5, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));
        HudDevice hud = new HudDevice();
        shadowOf(device).setGattConnectionInterceptor(hud::onNewGatt);
        return hud;
    }

    private HudDevice() {
        values.put(0x600C, new byte[]{1, 0, 5});
        values.put(0x2002, new byte[]{1});
        values.put(0x3026, new byte[]{2, 0, 100});
        values.put(0x600E, new byte[]{0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 4, 1, 0, 5, 1});
        values.put(0x400A, new byte[]{0});
        values.put(0x7005, new byte[]{1});
        values.put(0x7007, new byte[]{0, 0, 0, 0});
    }

    public void setVersion(String text) { version = text; }
    public List<byte[]> receivedFrames() { return frames; }
    public void answerError(int commandId, int status) { errors.put(commandId, status); }
    public void answerNothing(int commandId) { silent.add(commandId); }
    public void setValue(int getCommandId, byte[] payload) { values.put(getCommandId, payload); }

    public List<Integer> receivedCommandIds() {
        List<Integer> ids = new ArrayList<>();
        for (byte[] f : frames) ids.add(u16(f, 7));
        return ids;
    }

    public byte[] lastPayload(int commandId) {
        for (int i = frames.size() - 1; i >= 0; i--) {
            byte[] f = frames.get(i);
            if (u16(f, 7) == commandId) return Arrays.copyOfRange(f, 9, f.length);
        }
        return null;
    }

    private void onNewGatt(final BluetoothGatt gatt) {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        if (offersRx) service.addCharacteristic(rx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(rx);
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        incoming.reset();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) { app.onConnectionStateChange(g, status, newState); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                if (TX.equals(c.getUuid())) receive(packet, gatt, rx, app);
            }
        });
        main.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    /** Reassembles a frame from the packets (total 7 + length bytes) and answers it once complete. */
    private void receive(byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic rx, BluetoothGattCallback app) {
        incoming.write(packet, 0, packet.length);
        byte[] buf = incoming.toByteArray();
        if (buf.length < 7 || buf.length < 7 + u16(buf, 5)) return;
        incoming.reset();
        frames.add(buf);
        int id = u16(buf, 7);
        byte[] payload = Arrays.copyOfRange(buf, 9, buf.length);
        if (silent.contains(id)) return;
        final byte[] answer;
        if (errors.containsKey(id)) {
            answer = frame(0x7F00, new byte[]{(byte) (id >> 8), (byte) id, (byte) (int) errors.get(id)});
        } else {
            answer = frame(id, answerPayload(id, payload));
        }
        main.post(() -> {
            for (int i = 0; i < answer.length; i += 20) {
                byte[] p = Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20));
                rx.setValue(p);
                app.onCharacteristicChanged(gatt, rx, p);
            }
        });
    }

    private byte[] answerPayload(int id, byte[] p) {
        switch (id) {
            case 0x1001: return version.getBytes();
            case 0x600B: values.put(0x600C, new byte[]{p[0], 0, p[1]}); break;
            case 0x5001: values.put(0x5002 << 8 | p[1], p); break;
            case 0x5002: return values.containsKey(0x5002 << 8 | p[1]) ? values.get(0x5002 << 8 | p[1])
                    : values.containsKey(id) ? values.get(id) : new byte[]{0, p[1], 1, 4, 0, 0, 0, 0};
            case 0x2001: case 0x3025: case 0x600D: case 0x4009: case 0x7004: case 0x7006:
                values.put(id + 1, p); break;
            default:
                if (values.containsKey(id)) return values.get(id);
        }
        return new byte[0];
    }

    private static byte[] frame(int id, byte[] payload) {
        int length = payload.length + 2;
        byte[] f = new byte[9 + payload.length];
        f[0] = 0x55; f[1] = (byte) 0xAA; f[2] = (byte) 0x81; f[3] = 0x01; f[4] = 0;
        f[5] = (byte) (length >> 8); f[6] = (byte) length; f[7] = (byte) (id >> 8); f[8] = (byte) id;
        System.arraycopy(payload, 0, f, 9, payload.length);
        return f;
    }

    private static int u16(byte[] b, int at) { return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF); }
}
