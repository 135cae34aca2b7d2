/*
 * Drives one BLE link to a UART-style service and reports connect, disconnect and failure to a
 * ConnectStateListener. The link counts as ready only after notifications on the RX characteristic
 * are switched on. Outgoing BLECommands are written 20 bytes at a time, and each acknowledged TX
 * write sends the next slice. Incoming notification packets are joined into BLECommands using
 * their header and length field. RequestDispatcher hears of every stage: connection changes, each
 * slice sent or packet received, and each whole command. A main-thread connect timeout and the
 * previous state together decide how a dropped link is reported.
 */
package com.mimelor.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mimelor.ble.blebase.AndroidBle;
import com.mimelor.ble.blebase.AndroidBleMsgToString;
import com.mimelor.ble.blebase.BLog;
import com.mimelor.ble.blebase.BleAdapter;
import com.mimelor.ble.blebase.BleGattCharacteristic;
import com.mimelor.ble.blebase.BleGattService;
import com.mimelor.ble.blebase.IBleCallback;

import java.util.ArrayList;
import java.util.UUID;

public class CommandDispatcher implements Handler.Callback {
    private static final String TAG = "CommandDispatcher";
    /**
     * Set only by init; getInstance throws until init has run.
     */
    private static CommandDispatcher instance;
    public Object lock = new Object();
    /**
     * The service and characteristic UUID strings must be assigned before connect. Service and TX
     * matches ignore case, but RX is compared against an upper-cased UUID, so RX_CHARACTERISTIC
     * must be stored in upper case.
     */
    public static String TX_CHARACTERISTIC = "";
    public static String RX_CHARACTERISTIC = "";
    public static String UART_SERVICE = "";
    /**
     * A connect that has not reached onConnected within 60 seconds is disconnected by
     * handleMessage.
     */
    public final static int CONN_WAIT_TIMEOUT = 1000 * 60;
    protected AndroidBle ble;
    protected Context mContext;
    private Handler handler;
    public final static int RX_WAIT_TIMEOUT = 15000;
    public static enum MsgId {
        MSG_ID_CONN_TIMEOUT,
        MSG_ID_RX_TIMEOUT,
    }
    private CommandDispatcher self = this;

    // 0:已断开 1:连接中 2:已连接 3:断开中
    private int state = 0;
    private String deviceAddress;
    private String deviceName;
    private ConnectStateListener connectStateListener;


    /**
     * Frame being assembled from notification packets; null while waiting for a packet that starts
     * with a frame header.
     */
    private BLECommand receivingCommand;
    /**
     * Command whose slices are being written; it is cleared once the acknowledgement after its
     * last slice arrives.
     */
    private BLECommand sendingCommand;

    private DataTransferListener dataTransferListener;

    private ArrayList<BleGattService> services = new ArrayList<>();

    /**
     * Time of the last disconnect() call; onDisconnected treats a GATT_SUCCESS drop within 3
     * seconds of it as a requested disconnection.
     */
    private long disconnectCallTime = 0;

    /**
     * 连接状态改变回调
     */
    public interface ConnectStateListener {
        void onConnected(String address);

        void onDisconnected(String address);

        void onConnectFail(String address, ConnectErrorEnum error, int code);
    }

    /**
     * 数据传输回调
     */
    public interface DataTransferListener {
        void onSend(byte[] data);

        void onReceive(byte[] data);
    }

    public enum ConnectErrorEnum {
        ERROR_ALREADY_CONNECTED,
        ERROR_CONNECT_TIMEOUT,
        ERROR_UNKOWN
    }

    /**
     * Receives GATT events for the current device; registered in connect and unregistered in
     * onDisconnected.
     */
    private IBleCallback iBleCallback = new IBleCallback() {
        @Override
        public void onConnectionStateChange(String address, int newState, int status) {
            BLog.I(TAG, "onConnectionStateChange()  newState:" + newState + " status:" + status);

            // A GATT connection alone is not reported as connected. The dispatcher first enables
            // RX notifications, and onConnected runs only when onCharacteristicNotification
            // confirms them; a missing RX characteristic drops the link.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothGatt.STATE_CONNECTED) {


                printAllCharacteristic();

                //uart接收服务
                BleGattCharacteristic c = findCharacteristic(UART_SERVICE, RX_CHARACTERISTIC);

                if (c != null) {
                    self.ble.setCharacteristicNotification(address, c, true, true);
                } else {
                    //直接断开
                    self.disconnect();
                }

            } else {
                // Any failure status, or any state other than connected, is handled as a
                // disconnection.
                onDisconnected(status);
            }
        }

        @Override
        public void onCharacteristicChanged(String address, UUID service, UUID characteristic, byte[] value) {
            handlePacket(value, characteristic);
        }

        @Override
        public void onCharacteristicRead(String address, UUID service, UUID characteristic, byte[] value, int status) {
        }

        @Override
        public void onCharacteristicNotification(String address, UUID service, UUID characteristic, boolean isEnabled) {
            //通道打开
            BLog.D(TAG, "onCharacteristicNotification(" + address + ", " + service.toString() + ", " + characteristic.toString() + ", " + isEnabled + ")");
            // Only the RX characteristic completes the connection; repeat confirmations are
            // ignored by the state check in onConnected.
            if (TextUtils.equals(characteristic.toString().toUpperCase(), RX_CHARACTERISTIC)) {
                onConnected();
            }
        }

        @Override
        public void onCharacteristicWrite(String address, UUID service, UUID characteristic, byte[] value, int status) {
            if (BLog.isDebug()) {
                BLog.D(TAG, "onCharacteristicWrite(" + address + "status" + status);
            }

            // Write results for other characteristics are ignored.
            if (service.toString().equalsIgnoreCase(UART_SERVICE) && characteristic.toString().equalsIgnoreCase(TX_CHARACTERISTIC)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //发送回调
                    if (dataTransferListener != null) {
                        dataTransferListener.onSend(value);
                    }

                    if (sendingCommand != null) {
                        // True means no bytes were left after the slice just acknowledged, so the
                        // command is reported complete only after its final write succeeds.
                        if (sendSendingCommandOnePackage()) {
                            //这个命令发送完毕
                            RequestDispatcher.getInstance().onCommandSent(sendingCommand);
                            sendingCommand = null;
                        } else {
                            //还没发完
                            RequestDispatcher.getInstance().onPacketSent(value);
                        }
                    }
                } else {
                    // A failed write ends the chain, because no further slice is sent for
                    // sendingCommand.
                    RequestDispatcher.getInstance().onSendFail();
                }
            }
        }
    };

    /**
     * The handler uses the main looper, so the timeout message and handleMessage run on the main
     * thread.
     */
    private CommandDispatcher(Context context) {
        super();
        this.mContext = context;
        ble = BleAdapter.getInstance(context);
        mContext = context;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static void init(Context context) {
        CommandDispatcher.instance = new CommandDispatcher(context);
    }

    public static CommandDispatcher getInstance() {
        if (instance == null) {
            throw new RuntimeException("");
        }
        return instance;
    }

    /**
     * While a connect is already in progress this returns false with no callback. In state 2, or
     * with no BLE adapter, it reports ERROR_ALREADY_CONNECTED to the given listener. Otherwise it
     * returns the result of ble.connect, and the outcome arrives later through the listener.
     */
    public boolean connect(String address, String name, @Nullable ConnectStateListener listener) {
        BLog.D(TAG, "connect(" + address + ")");
        if (state == 1) {
            //连接中
            return false;
        }
        if (state != 0 && state != 3 || ble == null) {
            BLog.DNoMask(TAG, "state != LenovoShoe.STATE_DISCONNECTED ,return, state:" + AndroidBleMsgToString.ConnectStateToString(state));
            if (listener != null) {
                listener.onConnectFail(address, ConnectErrorEnum.ERROR_ALREADY_CONNECTED, -1);
            }
            return false;
        }
        // Taken only once the connect is accepted, so a rejected one leaves the current link's
        // address and listener alone.
        this.connectStateListener = listener;
        this.deviceAddress = address;
        this.deviceName = name;
        setBleState(1);
        // The timeout is armed before connecting, so an attempt that never reaches onConnected is
        // cut off after CONN_WAIT_TIMEOUT.
        waitConnTimeout(CONN_WAIT_TIMEOUT);
        ble.registCallback(iBleCallback);

        return ble.connect(deviceAddress);
    }

    /**
     * Always returns true. The state moves to 3 at once, and the listener hears only when the
     * stack reports the drop to onDisconnected.
     */
    public boolean disconnect() {
        disconnectCallTime = System.currentTimeMillis();
        setBleState(3);
        if (ble != null) {
            ble.disconnect(deviceAddress);
        }
        return true;
    }



    /**
     * 可能会多次订阅 (connect  onCharacteristicNotify uart接收>> onConnected)
     */
    public void onConnected() {
        // Repeat notifications stop here. Otherwise the pending connect timeout is cancelled
        // first, so handleMessage will not drop the now-established link.
        if (state == 2) {
            return;
        }
        //状态机更新
        handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());

        setBleState(2);


        //通知request并回调
        RequestDispatcher.getInstance().onConnected();
        if (connectStateListener != null) {
            connectStateListener.onConnected(deviceAddress);
        }


    }

    /**
     * 多次调用 (connect disconnect错误(可能导致这两个都不调用))
     *
     * @param status 断开错误码
     */
    public void onDisconnected(int status) {
        // Repeated disconnect reports are ignored once the state is already 0.
        if (state == 0) {
            return;
        }

        // The state before the drop decides which listener callback is used below.
        int previousState = state;
        setBleState(0);

        RequestDispatcher.getInstance().onDisconnected();
        ble.unregistCallback(iBleCallback);

        // With the previous state at 1, the timeout message is gone only after handleMessage has
        // fired it, so this branch reports a timeout. A drop during connecting while the message
        // is still queued falls through to the later branches.
        if (!handler.hasMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal()) && previousState == 1) {
            //连接超时
            if (connectStateListener != null) {
                connectStateListener.onConnectFail(deviceAddress, ConnectErrorEnum.ERROR_CONNECT_TIMEOUT, status);
            }

        } else if (status == BluetoothGatt.GATT_SUCCESS
                && (System.currentTimeMillis() - disconnectCallTime) < 3000) {
            //否则是主动disconnect
            if (connectStateListener != null) {
                // For example, with disconnect() called at t, a GATT_SUCCESS report at t+1200 ms
                // comes here, while one at t+3500 ms is reported as ERROR_UNKOWN.
                connectStateListener.onDisconnected(deviceAddress);
            }
            disconnectCallTime = 0;
        } else {
            //否则是别的
            if (connectStateListener != null) {
                connectStateListener.onConnectFail(deviceAddress, ConnectErrorEnum.ERROR_UNKOWN, status);
            }
        }

        // Removed only after the branch choice above, which depends on whether the message is
        // still pending.
        handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());
    }

    /**
     * Clears any earlier timeout so only one is ever queued, then schedules a new one millis from
     * now.
     */
    private void waitConnTimeout(long millis) {
        if (handler != null) {
            handler.removeMessages(MsgId.MSG_ID_CONN_TIMEOUT.ordinal());
            Message m = new Message();
            m.what = MsgId.MSG_ID_CONN_TIMEOUT.ordinal();
            handler.sendMessageDelayed(m, millis);
        }
    }

    public void setBleState(int state) {
        BLog.I(TAG, "setBleState(" + AndroidBleMsgToString.ConnectStateToString(state) + ")");
        this.state = state;
    }

    public int getConnState() {
        return state;
    }

    public AndroidBle getBle() {
        return ble;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDataTransferListener(DataTransferListener listener) {
        this.dataTransferListener = listener;
    }

    /**
     * 发送一个命令
     *
     * @param blecommand
     */
    public void sendCommand(BLECommand blecommand) {
        // Replaces any command still in progress and writes its first slice. The remaining slices
        // follow from onCharacteristicWrite acknowledgements.
        sendingCommand = blecommand;
        sendingCommand.resetSendIndex();
        sendSendingCommandOnePackage();
    }

    /**
     * sendCommand()后调用多次,直到发完
     *
     * @return true : 命令发送完毕
     */
    private boolean sendSendingCommandOnePackage() {
        // Returns true without writing once the command is exhausted. Otherwise it looks up the TX
        // characteristic again, writes one slice and returns false.
        byte[] bleData = sendingCommand.getNext20BytesToSend();
        if (bleData == null) {
            return true;
        } else {
            BleGattCharacteristic c = findCharacteristic(UART_SERVICE, TX_CHARACTERISTIC);
            c.setValue(bleData);
            ble.writeCharacteristic(deviceAddress, c);
            return false;
        }
    }

    /**
     * 处理接收到的BLE数据
     *
     * @param packet
     * @param characteristic
     */

    protected void handlePacket(byte[] packet, UUID characteristic) {
        BLog.D(TAG, "handkePacket()");
        if (dataTransferListener != null) {
            dataTransferListener.onReceive(packet);
        }

        // While idle, packets that do not start with a frame header still reach the listener
        // above, but are otherwise dropped.
        if (receivingCommand == null) {
            //只有命令开始包才新建接收命令
            if (BLECommand.isCommandBeginBytes(packet)) {
                // Starts empty, so the append below places the header packet at offset 0.
                receivingCommand = new BLECommand(new byte[]{});
            }
        }

        if (receivingCommand != null) {
            receivingCommand.appendBytes(packet);
            //监听首包
            RequestDispatcher.getInstance().onReceivePacket(receivingCommand);
            // Completion is judged from the length field in the first packet; any bytes past the
            // declared length stay in this command.
            if (receivingCommand.isBytesFillEnough()) {
                RequestDispatcher.getInstance().onCommandReceive(receivingCommand);
                // Clearing lets the next header packet start a fresh command.
                receivingCommand = null;
            }
        }
    }

    protected void handleECGBreathPacket(byte[] packet, int waveType) {
    }

    /**
     * Fetches the service list from the adapter again on every call. It returns the requested
     * characteristic from the first service whose UUID matches, ignoring case, and logs and
     * returns null when no service matches.
     */
    public BleGattCharacteristic findCharacteristic(String serviceUUID, String characteristicUUID) {
        self.services = self.ble.getServices(getDeviceAddress());
        for (BleGattService s : services) {
            if (s.getUuid().toString().equalsIgnoreCase(serviceUUID)) {
                return s.getCharacteristic(UUID.fromString(characteristicUUID));
            }
        }
        Log.e(TAG, "findCharacteristic null");
        return null;
    }

    public void printAllCharacteristic() {
        self.services = self.ble.getServices(getDeviceAddress());

        StringBuilder builder = new StringBuilder()
                .append(" \n\n所有service与characteristic:");
        for (BleGattService s : services) {
            builder.append(" \n\n")
                    .append("service name:" + s.getName() + " uuid:" + s.getUuid());
            for (BleGattCharacteristic b : s.getCharacteristics()) {
                builder.append(" \ncharacteristic name:" + b.getName() + " uuid:" + b.getUuid());
            }
        }
        builder.append(" \n \n ");
        Log.v(TAG, builder.toString());

    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what is used as a MsgId ordinal. Only the connect timeout is acted on, and the
        // disconnect it causes comes back through onDisconnected as ERROR_CONNECT_TIMEOUT while
        // the state is still 1.
        MsgId e = MsgId.values()[msg.what];
        switch (e) {
            case MSG_ID_CONN_TIMEOUT:
                BLog.E(TAG, "Connect ble timeout!");
                ble.disconnect(deviceAddress);
                break;
        }
        return false;
    }
}
