/*
 * Maintains one BLE connection to a device and publishes its state. The constructor wires packet
 * logging and a phone Bluetooth listener that restarts scanning 3 s after the adapter turns on.
 * start() scans for one fixed device name, and connectDevice allows only one connection at a time.
 * onConnected queries the version, keeps only two accepted module types, then sends setup commands
 * and triggers activation. Every status change passes through setBLEStatus, which broadcasts a
 * BLEStatusEvent. Disconnects and connect failures reopen the gate and rescan after 2 s, while
 * rejected addresses go into invalidDevices.
 */
package com.mimelor.hudnav.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.CommandDispatcher;
import com.mimelor.ble.RequestDispatcher;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.blescan.MyBleScanCallback;
import com.mimelor.ble.blescan.MyBleScanState;
import com.mimelor.ble.blescan.MyBleScanner;
import com.mimelor.ble.request.SendReceiveRequest;
import com.mimelor.ble.request.base.BaseRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.hudnav.MyApplication;
import com.mimelor.hudnav.device.event.BLEStatusEvent;
import com.mimelor.hudnav.utils.BluetoothUtil;
import com.mimelor.hudnav.utils.MyLogUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Status values carried by BLEStatusEvent: -1 while phone Bluetooth is off, 1 after a failed
     * connect, 2 only once the module type is accepted, and 3 otherwise; the field starts at 3.
     */
    public static final int BLE_INVALID = -1;
    public static final int BLE_CONNECT_FAIL = 1;
    public static final int BLE_CONNECTED = 2;
    public static final int BLE_DISCONNECTED = 3;
    private int bleStatus = BLE_DISCONNECTED;
    private boolean isScaning = false;
    /**
     * Gate that keeps connects from overlapping: connectDevice closes it, and only a disconnect or
     * a connect failure reopens it, so it stays closed while a link is up.
     */
    private boolean canConnect = true;

    //设备版本信息
    private String deviceVersion;

    private static DeviceManager deviceManager;
    /**
     * Created lazily on the first call, which also runs the constructor's Bluetooth setup; later
     * calls return the same object.
     */
    public static DeviceManager getInstance() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }

    //不能识别/不能连接的设备,可能黑名单
    private ArrayList<String> invalidDevices = new ArrayList<>();

    //构造函数中将蓝牙调度中心初始化
    private DeviceManager() {
        // The dispatcher is initialised before any listener is attached or any connect is
        // attempted.
        CommandDispatcher.init(MyApplication.getInstance());
        //创建收发包监听器
        CommandDispatcher.DataTransferListener dataTransferListener = new CommandDispatcher.DataTransferListener() {
            @Override
            public void onSend(byte[] message) {
                MyLogUtils.logV(TAG, "发送:"+ByteUtil.bytesToHexStringWithComma(message));
            }

            @Override
            public void onReceive(byte[] message) {
                MyLogUtils.logV(TAG, "接收:"+ByteUtil.bytesToHexStringWithComma(message));
            }
        };
        //绑定收发包监听器
        CommandDispatcher.getInstance().setDataTransferListener(dataTransferListener);

        //创建手机蓝牙状态监测器，在蓝牙不可用时不启动扫描
        BluetoothUtil.setBluetoothCloseOpenListener(new BluetoothUtil.BluetoothCloseOpenListener() {
            @Override
            public void onBlueToothStatusChanged(int status) {
                // When the adapter turns on, status resets to disconnected and scanning starts 3 s
                // later with a freshly created scanner, which start() then picks up through
                // getInstance.
                if (status == BluetoothAdapter.STATE_ON) {
                    setBLEStatus(BLE_DISCONNECTED);
                    // new Handler() binds to the calling thread's Looper, so this callback and the
                    // retries below must run on a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //扫描连接模块,设置上回调，这样可以监控连接状态
                            MyBleScanner.getNewInstance(MyApplication.getInstance()); //这里要得到一个新的实例
                            start();
                        }
                    }, 3000); //延迟3秒开始扫描
                } else if (status == BluetoothAdapter.STATE_OFF) {
                    setBLEStatus(BLE_INVALID);
                }
            }
        });
        BluetoothUtil.initBluetoothStatusDetect(MyApplication.getInstance());
    }

    public void start() {
        MyLogUtils.logV(TAG, "开始扫描");
        isScaning = true;
        MyBleScanner scanner = MyBleScanner.getInstance(MyApplication.getInstance());
        // Each scan result is filtered here; the gate in connectDevice stops repeated results for
        // the same device from opening parallel connections.
        scanner.startScan(new MyBleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                MyLogUtils.logV(TAG, "扫描到设备:"+device.getName() + " " + device.getAddress());
                //如果是目标的，判断一下是否是被拉黑的,如果是，那么就不连接，否则判断一下是否在连接中/连接中就不重新连接了
                if (TextUtils.equals("V-checker", device.getName())) {
                    boolean isInvalid = false;
                    for (String address:invalidDevices) {
                        if (TextUtils.equals(device.getAddress(), address)) {
                            isInvalid = true;
                            break;
                        }
                    }
                    if (!isInvalid) {
                        MyLogUtils.logV(TAG, "开始连接设备:"+device.getName() + " " + device.getAddress());
                        //开始连接
                        connectDevice(device.getAddress(), device.getName());
                    }
                }
            }

            @Override
            public void onScanStop(MyBleScanState state) {
                isScaning = false;
                MyLogUtils.logV(TAG, "扫描结束:"+state);
                // Only BLUETOOTH_OFF changes status; every other stop state is logged and leaves
                // the status as it was.
                switch (state) {
                    case BLUETOOTH_OFF:
                        setBLEStatus(BLE_INVALID);
                        break;
                    default:
                        MyBleScanState.isErrorState(state);
                }
            }
        });
    }

    private void connectDevice(String address, String name) {
        // Results that arrive while a connection is pending or established return here without any
        // effect.
        if (!canConnect) return;
        canConnect = false;

        CommandDispatcher.getInstance().connect(address, name, new CommandDispatcher.ConnectStateListener() {
            @Override
            public void onConnected(String address) {
                MyLogUtils.logV(TAG, "连接成功");
                // Status is not set here; connected is reported only after onConnected's module
                // type check passes.
                DeviceManager.this.onConnected();
            }

            @Override
            public void onDisconnected(String address) {
                MyLogUtils.logV(TAG, "连接已断开");
                // The gate reopens before the delayed start(), so the first suitable result of the
                // next scan can connect.
                setBLEStatus(BLE_DISCONNECTED);
                canConnect = true;
                //两秒后重新开始扫描
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 2000);
            }

            @Override
            public void onConnectFail(String address, CommandDispatcher.ConnectErrorEnum errorEnum, int statusCode) {
                MyLogUtils.logV(TAG, "连接失败");
                setBLEStatus(BLE_CONNECT_FAIL);
                canConnect = true;
                //两秒后重新开始扫描
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Posts an event on every call, even when the value has not changed.
     */
    private void setBLEStatus(int status) {
        bleStatus = status;
        BLEStatusEvent event = new BLEStatusEvent();
        event.status = bleStatus;
        EventBus.getDefault().post(event);
    }

    private void sendTimeZone() {
        //发送时区
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        try {
            // Trace for "-0530": positive is false, hour 5, minute 30, byteCount 330, so flag 2 is
            // sent followed by 330 in two bytes; "+0800" gives flag 1 and 480.
            boolean positive = TextUtils.equals(localTime.substring(0, 1), "+");
            int hour = Integer.valueOf(localTime.substring(1, 3));
            int minute = Integer.valueOf(localTime.substring(3, 5));
            int byteCount = hour*60 + minute;
            Log.v(TAG, "hour:"+hour+" minute:"+minute+" allMinute:"+byteCount+" positive:"+positive);
            ArrayList<Byte> timeZoneBytes = new ArrayList<>();
            timeZoneBytes.addAll(ByteUtil.BytesToArrayList(new byte[]{positive?(byte)1:(byte)2}));
            timeZoneBytes.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(byteCount)));
            RequestDispatcher.AddRequest(new SendReceiveRequest(0x600F, ByteUtil.arrayListToBytes(timeZoneBytes), 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConnected() {
        //初始化工作，获取版本号,获取模块类型
        SendReceiveRequest request = new SendReceiveRequest(new BLECommand(0x1001), 0x05);
        request.setCallBack(new BaseRequest.SimpleRequestCallBack<SendReceiveRequest.Result>() {

            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                super.onSuccess(request, result);
                byte[] payload = result.command.getPayloadBytes();
                // The whole payload is decoded with the platform default charset and stored before
                // checkActive runs, because activation reads it.
                String deviceVersion = new String(payload);

                DeviceManager.this.deviceVersion = deviceVersion;

                //获取模块类型
                String moduleType = null;
                try {
                    // Payload bytes 4 to 7 are taken as the module type, so a payload whose bytes
                    // 4 to 7 spell H402 yields "H402".
                    moduleType = new String(payload, 4, 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                MyLogUtils.logV(TAG, "版本信息:"+deviceVersion +" moduleTyp:" + moduleType);
                //判断一下是否是目标模块
                if (TextUtils.equals("H402", moduleType)
                        || TextUtils.equals("T501", moduleType)) {
                    // Connected is reported only for the two accepted codes, and the mode byte,
                    // the time zone and activation then follow in that order.
                    setBLEStatus(BLE_CONNECTED);
                    //发送蓝灯模式值
                    RequestDispatcher.AddRequest(new SendReceiveRequest(0x400E, new byte[]{(byte)0x11}, 1));
                    //发送本地时区命令
                    sendTimeZone();
                    //如果设备连接成功就进行激活
                    ActiveUtils.checkActive();
                } else {
                    MyLogUtils.logE(TAG, "非目标设备，断开连接，重新扫描");
                    // The address is blacklisted before disconnecting, so any later scan skips it.
                    invalidDevices.add(CommandDispatcher.getInstance().getDeviceAddress());
                    CommandDispatcher.getInstance().disconnect();
                }
            }

            @Override
            public void onFail(BaseRequest request, int errorCode, String errDesc, @Nullable BaseResult result) {
                super.onFail(request, errorCode, errDesc, result);
                //命令发送失败，断开连接
                MyLogUtils.logV(TAG, "命令发送失败,"+ errDesc);
                // A failed version query is handled exactly like a wrong module type.
                invalidDevices.add(CommandDispatcher.getInstance().getDeviceAddress());
                CommandDispatcher.getInstance().disconnect();
            }
        });
        RequestDispatcher.getInstance().addRequest(request);
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * Returns the last value passed to setBLEStatus.
     */
    public int getBleStatus() {
        return bleStatus;
    }
}
