/*
 * Runs BLE scans through one shared instance that wraps a platform-specific BaseBleScanner. The
 * platform scanner reports on a background thread to simpleScanCallback, which drops addresses
 * already seen and posts results to a main-looper Handler; startScan and stopScan also post
 * messages to that Handler. isScanning and scanedDevicesAddress are read and changed only from
 * those handler messages. A scan ends in handleStopScan, which reports the state to the callback
 * and then clears it, so every new scan needs another startScan.
 */
package com.mimelor.ble.blescan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyBleScanner {
    public static final int MSG_ID_ON_LE_SCAN = 1007;
    public static final int MSG_ID_START_SCAN = 1008;
    public static final int MSG_ID_STOP_SCAN = 1009;

    private static MyBleScanner instance = null;
    private static final String TAG = "MyBleScanner";

    private BaseBleScanner baseBleScanner;

    private boolean isScanning = false;

    private Handler mHandler;
    private MyBleScanCallback scanCallback;

    /**
     * Read by the background loop in onBleScan while startScan may clear it; a copy-on-write list
     * lets that loop walk a snapshot.
     */
    private CopyOnWriteArrayList<String> scanedDeviceAddressed = new CopyOnWriteArrayList<>();    // cleared when a new scan task starts

    /**
     * A second filter used only on the main thread, cleared in handleStartScan.
     */
    private ArrayList<String> scanedDevicesAddress = new ArrayList<>(); // need clear when start new ble scan


    /**
     * The context is used only on the first call; later calls return the existing scanner and
     * ignore it.
     */
    public static MyBleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MyBleScanner(context);
        }

        return instance;
    }

    /**
     * The old instance's stop runs later through its own Handler; the new instance starts with
     * empty state and no callback.
     */
    public static MyBleScanner getNewInstance(Context context) {
        if (instance != null) {
            instance.stopScan();
        }

        instance = new MyBleScanner(context);

        return instance;
    }


    private MyBleScanner(Context context) {
        // Field initializers run before this body, so simpleScanCallback and handlerCallback are
        // already set when they are passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseBleScanner = new LollipopBleScanner(context, simpleScanCallback);
        } else {
            baseBleScanner = new JellyBeanBleScanner(context, simpleScanCallback);
        }

        // The main looper makes every message and posted runnable run on the main thread,
        // whichever thread sent it.
        mHandler = new Handler(Looper.getMainLooper(), handlerCallback);
    }


    /**
     * SimpleScanCallback 的实现
     * - 需要把回调转到主线程
     */
    private SimpleScanCallback simpleScanCallback = new SimpleScanCallback() {
        // 回调不在主线程, 简单的做下过滤, 并发主线程处理
        @Override
        public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 简单的过滤掉已经获取到的BLE蓝牙设备
            for (String address : scanedDeviceAddressed) {
                // Only the first sighting of an address in a scan passes this background filter.
                if (TextUtils.equals(address, device.getAddress())) {
                    return;
                }
            }

            // print the name and address of each newly scanned device
            if (!TextUtils.isEmpty(device.getName())) {
                Log.i(TAG, " Scan DeviceAddress:" + device.getAddress() + " DeviceName:" + device.getName());
            }

            // Recorded after the check, so later sightings in this scan return early above.
            scanedDeviceAddressed.add(device.getAddress());

            Message msg = mHandler.obtainMessage();
            ScanResult result = new ScanResult();

            result.device = device;
            result.rssi = rssi;
            result.scanRecord = scanRecord;

            msg.obj = result;
            msg.what = MSG_ID_ON_LE_SCAN;

            mHandler.sendMessage(msg);

        }

        // 回调不在主线程, 通知
        @Override
        public void onBleScanStop(MyBleScanState scanState) {
            Log.d(getTag(), "onBleScanStop() scanState:" + scanState);
            Message msg = new Message();

            msg.what = MSG_ID_STOP_SCAN;
            // A non-null obj tells the STOP handler to report this state instead of the default.
            msg.obj = new ScanStateWrapper(scanState);

            mHandler.sendMessage(msg);
        }
    };

    class ScanStateWrapper {
        MyBleScanState state;

        public ScanStateWrapper(MyBleScanState state) {
            this.state = state;
        }
    }

    /**
     * Carries a scan result from the background thread to the main thread inside a Message.
     */
    class ScanResult {
        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;
    }


    /**
     * 这里进行扫描状态的处理, 为了线程安全, 所有的扫描操作放到了主线程中进行.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 处理扫描到的BLE设备
                case MSG_ID_ON_LE_SCAN:
                    ScanResult result = (ScanResult) msg.obj;
                    handleOnLeScan(result);

                    break;

                case MSG_ID_START_SCAN:
                    handleStartScan();

                    break;

                case MSG_ID_STOP_SCAN:
                    // stopScan() sends no obj, so a plain stop is reported as a normal stop.
                    MyBleScanState scanState = MyBleScanState.SCAN_STOP_NORMAL;

                    if (msg.obj != null) {
                        scanState = ((ScanStateWrapper)msg.obj).state;
                    }

                    handleStopScan(scanState);

                    break;

                default:
                    break;
            }


            // Returning false lets the message go on to Handler.handleMessage, which this plain
            // Handler does not override.
            return false;
        }
    };


    /**
     * Start Scan Ble
     * 需要指定回调函数
     * 如果已存在回调函数, 新的扫描任务开始时会把原先的结束
     *
     * @param scanCallback scanCallback call on main thread
     */
    public void startScan(@NonNull MyBleScanCallback scanCallback) {
        // check it is for same target
        if (this.scanCallback == scanCallback) {
            // The same callback again neither restarts the scan nor clears the device lists.
            return;
        }

        // Cleared on the caller's thread so the background filter lets known devices through
        // again.
        this.scanedDeviceAddressed.clear();

        if (this.scanCallback != null) {
            final MyBleScanCallback res = this.scanCallback;

            // The old callback is told on the main thread that a new scan replaced it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // tell the previous callback it was replaced by a new scan task
                    res.onScanStop(MyBleScanState.SCAN_STOP_BY_NEW_SCAN_TASK);
                }
            });
        }

        this.scanCallback = scanCallback;

        Log.v(getTag(), "startScan()");
        // The runnable posted above is queued earlier, so the old callback hears it was replaced
        // before the new scan starts.
        mHandler.sendEmptyMessage(MSG_ID_START_SCAN);
    }

    /**
     * Stop Scan Ble
     */
    public void stopScan() {
        Log.v(getTag(), "stopScan()");
        mHandler.sendEmptyMessage(MSG_ID_STOP_SCAN);
    }

    /**
     * Lets the caller choose the state that the callback receives.
     */
    public void stopScan(MyBleScanState scanState) {
        Log.v(getTag(), "stopScan() scanState:" + scanState);
        Message msg = new Message();

        msg.what = MSG_ID_STOP_SCAN;
        msg.obj = new ScanStateWrapper(scanState);

        mHandler.sendMessage(msg);
    }


    /**
     * Forward a scan result to the callback, once per device and scan.
     *
     * @param scanResult the scanned device with its rssi and scan record
     */
    private void handleOnLeScan(ScanResult scanResult) {
        // 检查是否，正在扫描状态
        if (!isScanning) {
            // Results still queued after a stop are dropped here.
            return;
        }

        // 简单的过滤掉已经获取到的BLE蓝牙设备
        if (scanedDevicesAddress.contains(scanResult.device.getAddress())) {
            return;
        }

        // An address is marked seen only when a callback receives it.
        if (scanCallback != null) {
            scanedDevicesAddress.add(scanResult.device.getAddress());
            scanCallback.onScanResult(scanResult.device, scanResult.rssi, scanResult.scanRecord);
        }
    }


    /**
     * 开始扫描操作
     * 改变标志位
     * 调用BaseBleScanner的相应操作进行扫描
     */
    private void handleStartScan() {
        // 清息扫描到的设备列表
        scanedDevicesAddress.clear();
        // 改变标记
        isScanning = true;
        // 开始具体的扫描动作
        baseBleScanner.onStartBleScan();
    }

    /**
     * 停止扫描操作
     *
     */
    private void handleStopScan(MyBleScanState scanState) {
        // check is being scan
        if (!isScanning) {
            // A stop with no scan running, such as a second stop request, neither reaches the
            // scanner nor notifies a callback.
            return;
        }

        baseBleScanner.onStopBleScan();

        isScanning = false;

        scanCallback.onScanStop(scanState);

        // Clearing the callback means the next startScan with the same callback is not ignored by
        // its identity check.
        scanCallback = null;
    }


    private String getTag() {
        return TAG;
    }


}
