/*
 * Drives the BLE stack end to end: CommandDispatcher connects to the HudDevice, RequestDispatcher
 * runs queued requests, MyBleScanner scans, failed connects are retried, and synchronous
 * operations run on worker threads. setUp clears four static singletons by reflection and sets the
 * UART service and characteristic UUID strings before HudDevice.install and CommandDispatcher.init
 * run. idle advances the Robolectric main-looper clock and runs the tasks that fall due, so
 * timeouts pass without real waiting. Listeners and callbacks append strings to events, and the
 * assertions compare the whole list in order.
 */
package com.mimelor.ble;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mimelor.ble.blebase.BleAdapter;
import com.mimelor.ble.blebase.BleGattCharacteristic;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.blescan.BaseBleScanner;
import com.mimelor.ble.blescan.MyBleScanCallback;
import com.mimelor.ble.blescan.MyBleScanState;
import com.mimelor.ble.blescan.MyBleScanner;
import com.mimelor.ble.request.SendReceiveRequest;
import com.mimelor.ble.request.base.BaseRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.ble.request.base.BaseSynRequest;
import com.mimelor.ble.request.base.synoperation.InteractOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.HudDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    private Application app;
    private HudDevice hud;
    /**
     * Each test checks the exact sequence, so an extra or missing callback fails the assertion.
     */
    private final List<String> events = new ArrayList<>();

    private final CommandDispatcher.ConnectStateListener listener = new CommandDispatcher.ConnectStateListener() {
        @Override
        public void onConnected(String address) {
            events.add("connected " + address);
        }

        @Override
        public void onDisconnected(String address) {
            events.add("disconnected " + address);
        }

        @Override
        public void onConnectFail(String address, CommandDispatcher.ConnectErrorEnum error, int code) {
            events.add("connectFail " + error + " " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clearing these static fields keeps state from one test, such as a connection or a queue,
        // out of the next.
        reset(CommandDispatcher.class, "instance");
        reset(RequestDispatcher.class, "requestDispatcher");
        reset(BleAdapter.class, "androidBle");
        reset(MyBleScanner.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // These UUID strings are set before install and init below are called.
        CommandDispatcher.UART_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
        CommandDispatcher.TX_CHARACTERISTIC = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
        CommandDispatcher.RX_CHARACTERISTIC = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
        hud = HudDevice.install(app);
        CommandDispatcher.init(app);
    }

    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void connect() {
        CommandDispatcher.getInstance().connect(HudDevice.ADDRESS, HudDevice.NAME, listener);
        // One second of looper time is enough here for the connection to reach onConnected.
        idle(1000);
    }

    private void request(final int id, byte[] payload, int timeoutSeconds) {
        final SendReceiveRequest r = new SendReceiveRequest(id, payload, timeoutSeconds);
        r.setCallBack(new BaseRequest.SimpleRequestCallBack<SendReceiveRequest.Result>() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                byte[] p = result.command.getPayloadBytes();
                // The logged line carries the command id from the reply as four hex digits, plus
                // the payload text, or nothing when the payload is null.
                events.add(String.format("ok %04X %s", result.command.getCommandID(), p == null ? "" : new String(p)));
            }

            @Override
            public void onFail(BaseRequest request, int code, String desc, BaseResult result) {
                // The id logged is the one the request was built with, and the code is shown as
                // two hex digits, e.g. "fail 3001 80".
                events.add(String.format("fail %04X %02X", id, code));
            }
        });
        RequestDispatcher.AddRequest(r);
    }

    @Test
    public void connectEndsInOnConnected() {
        connect();
        assertEquals(Arrays.asList("connected " + HudDevice.ADDRESS), events);
        // The connected state reads as 2 here; a dropped link reads as 0 in
        // deviceWithoutRxCharacteristicIsDropped.
        assertEquals(2, CommandDispatcher.getInstance().getConnState());
    }

    @Test
    public void versionAnswerSpansSeveralPackets() {
        hud.setVersion("HUD H402 V1.0 build 2026-12-17");   // 9 + 30 bytes: two notifications
        connect();
        events.clear();
        final List<byte[]> packets = new ArrayList<>();
        CommandDispatcher.getInstance().setDataTransferListener(new CommandDispatcher.DataTransferListener() {
            @Override
            public void onSend(byte[] data) {
            }

            @Override
            public void onReceive(byte[] data) {
                // Every notification the dispatcher gets is recorded as it arrives, before
                // reassembly.
                packets.add(data);
            }
        });
        request(0x1001, null, 5);
        idle(100);
        // The two notifications come out as one success carrying the whole version text.
        assertEquals(Arrays.asList("ok 1001 HUD H402 V1.0 build 2026-12-17"), events);
        assertEquals(2, packets.size());
        // the frame the app wrote: header 55 AA 01 81, reserved 00, length 2, command 1001
        assertTrue(Arrays.equals(new byte[]{0x55, (byte) 0xAA, 0x01, (byte) 0x81, 0, 0, 2, 0x10, 0x01},
                hud.receivedFrames().get(0)));
    }

    @Test
    public void requestsRunOneAtATimeInOrderAndSilenceTimesOut() {
        connect();
        events.clear();
        // The HUD stays silent for 0x3001, so only its 2-second timeout can end that request.
        hud.answerNothing(0x3001);
        byte[] longPayload = "a payload sent in two packets".getBytes();
        request(0x3001, null, 2);
        request(0x3002, longPayload, 5);
        request(0x3003, null, 5);
        // At 1.9 s only 0x3001 has been sent. The other two wait behind it, and nothing has been
        // reported yet.
        idle(1900);
        assertEquals(Arrays.asList(0x3001), hud.receivedCommandIds());
        assertTrue(events.isEmpty());
        // At 2.1 s the silent request has failed with code 0x80, and the next two then ran in
        // order.
        idle(200);
        assertEquals(Arrays.asList("fail 3001 80", "ok 3002 ", "ok 3003 "), events);
        assertEquals(Arrays.asList(0x3001, 0x3002, 0x3003), hud.receivedCommandIds());
        // The payload that went out in two packets arrives at the HUD whole.
        assertTrue(Arrays.equals(longPayload, hud.lastPayload(0x3002)));
    }

    @Test
    public void errorFrameFailsTheRequestButStatus08WaitsAgain() {
        connect();
        events.clear();
        hud.answerError(0x3001, 0x05);
        hud.answerError(0x3002, 0x08);
        request(0x3001, null, 2);
        idle(100);
        // An error frame with status 0x05 fails the request at once with code 0x89.
        assertEquals(Arrays.asList("fail 3001 89"), events);
        request(0x3002, null, 2);
        idle(1000);
        // The 0x3002 request got status 0x08 and is still pending one second into its two-second
        // timeout.
        assertEquals(1, events.size());
        // the answer that the 0x08 status announced
        byte[] late = ByteUtil.arrayListToBytes(new BLECommand(0x3002, "late".getBytes()).getData());
        // handlePacket takes the bytes as if they were notified on the RX characteristic.
        CommandDispatcher.getInstance().handlePacket(late, HudDevice.RX);
        assertEquals(Arrays.asList("fail 3001 89", "ok 3002 late"), events);
    }

    @Test
    public void sendWhileDisconnectedFailsAtOnce() {
        // connect was never called, so the request fails with 0x81 within the AddRequest call,
        // before any idle.
        request(0x1001, null, 5);
        assertEquals(Arrays.asList("fail 1001 81"), events);
        idle(6000);
        // Even past the 5-second timeout, no frame has reached the HUD.
        assertTrue(hud.receivedFrames().isEmpty());
    }

    @Test
    public void deviceWithoutRxCharacteristicIsDropped() {
        // Without the RX characteristic the link is torn down, and the listener hears
        // onDisconnected instead of onConnected.
        hud.offersRx = false;
        connect();
        assertEquals(Arrays.asList("disconnected " + HudDevice.ADDRESS), events);
        assertEquals(0, CommandDispatcher.getInstance().getConnState());
    }

    @Test
    public void scanStopsOnTimeoutOrWhenBluetoothIsOff() {
        final List<String> scan = new ArrayList<>();
        MyBleScanCallback callback = new MyBleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                scan.add(device.getName());
            }

            @Override
            public void onScanStop(MyBleScanState state) {
                scan.add(state + " " + MyBleScanState.isErrorState(state));
            }
        };
        MyBleScanner.getInstance(app).startScan(callback);
        // One millisecond before the default timeout, only the found device is reported; at the
        // timeout, the scan stops with a state that does not count as an error.
        idle(BaseBleScanner.defaultTimeout - 1);
        assertEquals(Arrays.asList(HudDevice.NAME), scan);
        idle(1);
        assertEquals(Arrays.asList(HudDevice.NAME, "SCAN_TIMEOUT false"), scan);

        // With the adapter off, the next scan stops with BLUETOOTH_OFF, which counts as an error
        // state; it is the third entry in scan.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        MyBleScanner.getInstance(app).startScan(callback);
        idle(10);
        assertEquals("BLUETOOTH_OFF true", scan.get(2));
    }

    @Test
    public void failedConnectsRetryDirectTwiceThenByScanThenReport() {
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(HudDevice.ADDRESS);
        final int[] attempts = {0};
        // Every connect attempt is counted and answered with status 133 and STATE_DISCONNECTED.
        // The answer is posted to the main looper, so the failure arrives later, not inside
        // connectGatt.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            attempts[0]++;
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).getGattCallback()
                    .onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
        });
        ShadowLog.clear();
        CommandDispatcher.getInstance().connect(HudDevice.ADDRESS, HudDevice.NAME, listener);
        idle(3000);
        List<String> retries = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each retry is classified by the log text before its '('.
            if (item.msg.startsWith("reconnect() - ") || item.msg.startsWith("scanAndReconnect() - ")) {
                retries.add(item.msg.substring(0, item.msg.indexOf('(')));
            }
        }
        // 6 attempts = the first connect + 2 reconnect + 3 scanAndReconnect. After the last one
        // fails, a single connectFail reports the status 133.
        assertEquals(Arrays.asList("reconnect", "reconnect", "scanAndReconnect", "scanAndReconnect", "scanAndReconnect"), retries);
        assertEquals(6, attempts[0]);
        assertEquals(Arrays.asList("connectFail ERROR_UNKOWN 133"), events);
    }

    @Test
    public void connectForAnotherDeviceIsRejectedAndCloseReleasesTheGatt() {
        CommandDispatcher d = CommandDispatcher.getInstance();
        d.connect(HudDevice.ADDRESS, HudDevice.NAME, listener);
        assertFalse(d.connect("AA:BB:CC:DD:EE:02", "other", listener));   // while connecting
        idle(1000);
        assertFalse(d.connect("AA:BB:CC:DD:EE:02", "other", listener));   // while connected
        // The gatt is captured before close so that its shadow can still be checked afterwards.
        BluetoothGatt gatt = d.getBle().getBluetoothGatt();
        d.disconnect();
        d.getBle().close();
        idle(1000);
        assertTrue(shadowOf(gatt).isClosed());
        // Connecting for a second address was refused twice, once while connecting and once while
        // connected, and the list holds a single ERROR_ALREADY_CONNECTED entry.
        assertEquals(Arrays.asList("connected " + HudDevice.ADDRESS, "connectFail ERROR_ALREADY_CONNECTED -1",
                "disconnected " + HudDevice.ADDRESS), events);
    }

    @Test
    public void failedIndicationSetupDoesNotStallTheQueue() {
        connect();
        // The characteristic can indicate but has no descriptor added, and it lives in a
        // random-UUID service the device does not offer.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic noCcc = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(noCcc);
        CommandDispatcher.getInstance().getBle().setCharacteristicNotification(HudDevice.ADDRESS, new BleGattCharacteristic(noCcc), true, true);
        idle(500);
        // The request has a 1-second timeout, and the test idles past it.
        request(0x1001, null, 1);
        idle(1100);
        // the link is dropped, so the request fails at once instead of waiting behind the setup
        assertEquals(Arrays.asList("connected " + HudDevice.ADDRESS, "connectFail ERROR_UNKOWN 0", "fail 1001 81"), events);
    }

    /** Two send/receive exchanges on the worker thread; succeeds with both replies' text. */
    private static class TwoExchanges extends BaseSynRequest<String> {
        /**
         * The field is volatile so that the test thread sees the value the worker thread writes in
         * doProcess.
         */
        volatile Thread worker;

        @Override
        protected void doProcess() throws InterruptedException {
            // The test locks on this thread object in runHeld.
            worker = Thread.currentThread();
            synSend(new BLECommand(0x3001));
            BLECommand first = synReceive(1000);
            synSend(new BLECommand(0x3001));
            BLECommand second = synReceive(1000);
            // If the second reply were lost, synReceive would return null after 1000 ms and the
            // text would end in "none".
            synSuccess(new String(first.getPayloadBytes()) + " " + (second == null ? "none" : new String(second.getPayloadBytes())));
        }
    }

    private static void awaitPost() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The loop polls in real time, at most 5 s, until the worker has posted a task to the main
        // looper.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    /** Runs the main looper, then hands in a reply, while the worker cannot yet post its next step; then waits for that step. */
    private static void runHeld(Thread worker, String reply) throws InterruptedException {
        synchronized (worker) {
            // Runs the task the worker posted, and then any reply, on the main thread.
            idle(100);
            if (reply != null) {
                CommandDispatcher.getInstance().handlePacket(
                        ByteUtil.arrayListToBytes(new BLECommand(0x3001, reply.getBytes()).getData()), HudDevice.RX);
            }
        }
        awaitPost();
    }

    @Test
    public void replyBeforeTheSecondReceiveIsKept() throws Exception {
        connect();
        events.clear();
        hud.answerNothing(0x3001);
        TwoExchanges r = new TwoExchanges();
        r.setCallBack(new BaseRequest.SimpleRequestCallBack<String>() {
            @Override
            public void onSuccess(BaseRequest request, String text) {
                events.add("ok " + text);
            }
        });
        RequestDispatcher.AddRequest(r);
        awaitPost();
        runHeld(r.worker, null);    // first send
        runHeld(r.worker, "one");   // first receive, then its reply
        runHeld(r.worker, "two");   // second send; its reply comes before the second receive
        // Idling 1100 ms goes past the second receive's 1000 ms, so the result "ok one two" shows
        // the early reply was kept.
        idle(1100);
        r.worker.join(1000);
        // The success callback is delivered through the main looper, so it has to be run after the
        // worker ends.
        idle(0);
        assertEquals(Arrays.asList("ok one two"), events);
    }

    @Test
    public void answerBeforeTheWorkerWaitsStillWakesIt() throws Exception {
        final InteractOperation[] op = new InteractOperation[1];
        final String[] answer = new String[1];
        Thread worker = new Thread(() -> {
            op[0] = new InteractOperation(new Handler(Looper.getMainLooper()), null);
            // The listener answers within the interaction callback itself, so the result can come
            // before interact starts to wait.
            op[0].setInteractionListener(param -> op[0].onInteractionResult(param + " answered"));
            try {
                answer[0] = op[0].interact("asked");
            } catch (InterruptedException ignored) {
            }
        });
        // As a daemon, a stuck worker does not keep the JVM alive.
        worker.setDaemon(true);
        // Runs whatever is already due, so the awaitPost below sees only the worker's post.
        idle(0);
        synchronized (worker) {     // the worker posts, but cannot start its wait before the main thread answers
            worker.start();
            // Waits for the worker's post, then runs it on the main thread, where the listener
            // answers while the worker is still held.
            awaitPost();
            idle(0);
        }
        worker.join(1000);
        // The worker still gets the answer that was given before it started waiting.
        assertEquals("asked answered", answer[0]);
    }
}
