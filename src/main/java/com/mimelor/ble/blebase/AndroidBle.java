/*
 * Runs one Bluetooth LE GATT client connection and lets only one GATT operation run at a time.
 * Public calls such as connect, readCharacteristic, writeCharacteristic and
 * setCharacteristicNotification wrap the operation in a BleRequest and post it to a Handler on the
 * main looper. BleThread queues the request and starts the queue head only when no request is
 * current. The read, write, descriptor and service-discovery handlers in mGattCallback pass their
 * results to the registered IBleCallback listeners and then call removeRequest, which drops the
 * head and starts the next request. A connection that fails while connecting is retried up to
 * MAX_RECONNECT_TIMES, first by connecting again directly and later after a scan finds the device
 * again. A DISCONNECT request skips the queue and clears it.
 */
package com.mimelor.ble.blebase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.mimelor.ble.blebase.BleRequest.RequestType;
import com.mimelor.ble.blescan.MyBleScanCallback;
import com.mimelor.ble.blescan.MyBleScanState;
import com.mimelor.ble.blescan.MyBleScanner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * Queue state is changed from BleThread.handleMessage, which runs on the looper given to the
 * Handler in the constructor; the handle* methods are normally reached through that path.
 */
public class AndroidBle {

    /**
     * Message ids for queue upkeep: adding a request, ending the current one, and clearing all of
     * them, all handled in BleThread.handleMessage.
     */
    public static final int MSG_ID_ADD_REQ = 1000;
    public static final int MSG_ID_REMOVE_REQ = 1001;
    public static final int MSG_ID_REMOVE_ALL_REQ = 1002;

    /**
     * Message ids that start one GATT operation. handleNextRequest sends one of these for the
     * request it makes current, with the address in the bundle and the BleGattCharacteristic, when
     * there is one, in obj.
     */
    public static final int MSG_ID_CONNECT_REQ = 1100;
    public static final int MSG_ID_READ_CHARACTERISTIC_REQ = 1101;
    public static final int MSG_ID_WRITE_CHARACTERISTIC_REQ = 1102;
    public static final int MSG_ID_ENABLE_NOTIFICATION_REQ = 1103;
    public static final int MSG_ID_SET_DESCRIPTOR_INDICATION_REQ = 1104;
    public static final int MSG_ID_SET_DESCRIPTOR_NOTIFICATION_REQ = 1105;
    public static final int MSG_ID_DISABLE_NOTIFICATION_REQ = 1106;
    public static final int MSG_ID_DISCONNECT_REQ = 1107;

    // Message after write char
    public static final int MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT = 1201;
    /**
     * A write that gets no onCharacteristicWrite within this time is sent again by
     * handleWriteCharacteristicTimeOut, up to three times.
     */
    public static final long WRITE_CHARACTERISTIC_TIME_OUT_MILLS = 2000;

    /**
     * Even at 0 the CONNECT request is still posted as a runnable, so it is added on a later turn
     * of the main looper and not inside the calling method.
     */
    public static final long STOP_SCAN_CONNECT_DELAY = 0;
    /**
     * Delay before an ENABLE_NOTIFICATION request is queued. The indicate branch of
     * setCharacteristicNotification waits half of it, 125 ms, so its request is queued first.
     */
    public static final long NOTIFY_DELAY = 250;

    /**
     * Wait between a successful STATE_CONNECTED report and handleOnconnectedDelay, which raises
     * the connection priority and starts service discovery.
     */
    public static final long SCAN_SERVICE_DELAY = 250;
    public static final int MSG_ID_ONCONNECTED_DELAY = 10010;


    /**
     * Log tag for the hex dump of each outgoing write; that dump is logged only while
     * BLog.isDebug() is true.
     */
    public static final String ANDROID_BLE_DATA_TRANSFER_TAG = "ANDROID_BLE_DATA_TRANSFER_TAG";


    private Context mContext;
    private BluetoothAdapter mBtAdapter;
    /**
     * Handler on the main looper with mThread as its callback; every queue message and every
     * delayed runnable here goes through it. It stays null when the constructor returns early.
     */
    private Handler mHandler;
    private BleThread mThread;
    /**
     * Listeners for GATT events. Dispatch loops over a clone from getCopyCallbacks, so a listener
     * may register or unregister during a callback.
     */
    private ArrayList<IBleCallback> mCallbacks = new ArrayList<IBleCallback>();
    /**
     * Pending requests. The head stays in the queue while it runs and is removed only by
     * MSG_ID_REMOVE_REQ when it equals mCurrentRequest.
     */
    private Queue<BleRequest> mRequestQueue = new LinkedList<BleRequest>();
    /**
     * Non-null from the moment a request is dispatched until its completion posts removeRequest;
     * handleNextRequest starts nothing new while it is set.
     */
    private BleRequest mCurrentRequest = null;
    /**
     * Open GATT client. Each CONNECT request closes it and replaces it with the result of a new
     * connectGatt call.
     */
    private BluetoothGatt mBluetoothGatt;
    // 0: idle, 1: connecting, 2: ready, 3: disconnecting
    private int mBleState = 0;
    /**
     * Address of the device being connected or connected. reconnect and scanAndReconnect reuse it,
     * and a final disconnect report sets it to an empty string.
     */
    private String mAddress;

    private String tag = null;
    /**
     * Retry budget while connecting. The state-change handler retries only while mReconnectTimes
     * is below it; the scan result handler accepts a count equal to it.
     */
    private static final int MAX_RECONNECT_TIMES = 5;
    /**
     * Retries made for the current connection attempt. Set to 0 after successful service discovery
     * and after a final disconnect, and to Integer.MAX_VALUE by disconnect().
     */
    private int mReconnectTimes = 0;
    /**
     * newState of the last connection report handled. -999 is not a BluetoothProfile state, so the
     * first report after connect or a retry always counts as new. Two identical disconnect reports
     * in a row reach listeners only once.
     */
    private int lastGattState = -999;


    /**
     * GATT event handlers. Read, write, descriptor and discovery results go to a copy of
     * mCallbacks and then end the current request; with no listeners the request is ended without
     * telling anyone.
     */
    private BluetoothGattCallback mGattCallback = new MainThreadBluetoothGattCallback() {
        @Override
        public void mOnMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Only logs the new MTU; nothing here stores it.
            super.mOnMtuChanged(gatt, mtu, status);
            BLog.ENoMask(getTag(), "mtuChanged, mtu:" + mtu + " status:" + status);
        }

        @Override
        public void mOnConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == null) {
                return;
            }
            String address = gatt.getDevice().getAddress();

            BLog.DNoMask(getTag(), "onConnectionStateChange device " + address + ", status: "
                    + status + ", newState: " + newState +
                    " getBleState:" + AndroidBleMsgToString.ConnectStateToString(getBleState()));

            // With no listeners there is nobody to tell, so pending requests are dropped and
            // mBleState is left as it was.
            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                removeAllequests();
                return;
            }


            // Connected: service discovery is put off by SCAN_SERVICE_DELAY through
            // MSG_ID_ONCONNECTED_DELAY. The CONNECT request stays current until
            // mOnServicesDiscovered ends it.
            if (status == BluetoothGatt.GATT_SUCCESS &&
                    newState == BluetoothProfile.STATE_CONNECTED) {

                Message messageOnconnectedDelay = new Message();
                messageOnconnectedDelay.what = MSG_ID_ONCONNECTED_DELAY;
                messageOnconnectedDelay.arg1 = status;
                messageOnconnectedDelay.arg2 = newState;
                messageOnconnectedDelay.obj = gatt;
                mHandler.sendMessageDelayed(messageOnconnectedDelay, SCAN_SERVICE_DELAY);

            } else {
                // Any other report cancels a pending disconnect dispatch and a post-connect step
                // that has not run yet, so discovery is not started on a link that has dropped.
                mHandler.removeMessages(AndroidBle.MSG_ID_DISCONNECT_REQ);
                mHandler.removeMessages(AndroidBle.MSG_ID_ONCONNECTED_DELAY);
                // Still connecting and budget left, so retry. Trace: first failure (count 0)
                // reconnects directly. A second failure with status 133 (count 1) also reconnects
                // directly. A second failure with any other status, or any failure at count 2 to
                // 4, scans first.
                if (getBleState() == 1 &&
                        mReconnectTimes < MAX_RECONNECT_TIMES) {

                    if (mReconnectTimes >= 1 && (status != 133 || mReconnectTimes >= 2)) {
                        scanAndReconnect();
                    } else {
                        reconnect();
                    }
                    // Storing -999 as lastGattState keeps the retry's own later disconnect report
                    // from being taken as a repeat.
                    newState = -999;
                } else {
                    // Final failure, or a disconnect not made while connecting: clear the queue,
                    // reset the retry count, and tell listeners only if this newState differs from
                    // the previous report.
                    removeAllequests();
                    mReconnectTimes = 0;
                    if (lastGattState != newState) {
                        // An empty address keeps a late scan result in scanAndReconnect from
                        // matching the device and connecting again.
                        mAddress = "";
                        setBleState(0);
                        ArrayList<IBleCallback> callbacks = getCopyCallbacks();
                        for (IBleCallback callback : callbacks) {
                            callback.onConnectionStateChange(gatt.getDevice().getAddress(), newState, status);
                        }
                    }
                }
            }

            lastGattState = newState;
        }


        @Override
        public void mOnServicesDiscovered(BluetoothGatt gatt, int status) {
            ArrayList<IBleCallback> callbacks = getCopyCallbacks();
            String address = gatt.getDevice().getAddress();
            BLog.DNoMask(getTag(), "onServicesDiscovered device " + address + ", status: " + status);

            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                removeRequest();
                return;
            }

            // The connection counts as ready (state 2) only here. Listeners get STATE_CONNECTED
            // from this point, not from the earlier connected report.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mReconnectTimes = 0;
                removeRequest();
                setBleState(2);
                for (IBleCallback callback : callbacks) {
                    callback.onConnectionStateChange(address, BluetoothProfile.STATE_CONNECTED, status);
                }

            } else {
                BLog.ENoMask(getTag(), "onServicesDiscovered onSendFail");
                // Failed discovery drops the link with state 1 and count 0. A disconnect report
                // then handled while the state is still 1 takes the direct reconnect branch.
                disconnectAndDirectReconnect();
            }

        }


        @Override
        public void mOnCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ArrayList<IBleCallback> callbacks = getCopyCallbacks();
            UUID serviceUuid = characteristic.getService().getUuid();
            UUID characterUuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            String address = gatt.getDevice().getAddress();

            if (BLog.isDebug()) {
                BLog.D(getTag(), "onCharacteristicRead device " + address + ", service: " + serviceUuid.toString()
                        + ", characteristic: " + characterUuid.toString()
                        + ", value: " + DumpByteUtil.arrayToHexString(value)
                        + ", status: " + status);
            }

            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                removeRequest();
                return;
            }

            // Listeners get the value and status even when the read failed. The request is then
            // ended, and a failed read drops the connection through disconnect(), which also
            // blocks retries.
            for (IBleCallback callback : callbacks) {
                callback.onCharacteristicRead(address, serviceUuid, characterUuid, value, status);
            }
            removeRequest();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BLog.ENoMask(getTag(), "onCharacteristicRead onSendFail");
                disconnect();
            }

        }

        @Override
        public void mOnCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The timeout is cancelled and reTxTimes reset before the listener check, so a late
            // response stops the resend even when no listener is registered.
            removeTxTimeout();
            ArrayList<IBleCallback> callbacks = getCopyCallbacks();
            UUID serviceUuid = characteristic.getService().getUuid();
            UUID characterUuid = characteristic.getUuid();
            String address = gatt.getDevice().getAddress();

            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                removeRequest();
                return;
            }

            for (IBleCallback callback : callbacks) {
                callback.onCharacteristicWrite(address, serviceUuid, characterUuid, characteristic.getValue(), status);
            }
            removeRequest();

            // A failed write drops the link. Resends happen only when no response arrives, through
            // the timeout.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BLog.ENoMask(getTag(), "onCommandSent onSendFail");
                disconnect();
            }

        }


        @Override
        public void mOnCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {

            UUID serviceUuid = characteristic.getService().getUuid();
            UUID characterUuid = characteristic.getUuid();
            String address = gatt.getDevice().getAddress();
            if (BLog.isDebug()) {
                if (data[0] != 0x05 && data[0] != 0x01) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                }
            }

            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                return;
            }
            // Incoming notifications are not answers to a queued request, so they are passed on
            // without calling removeRequest.
            for (IBleCallback callback : getCopyCallbacks()) {
                callback.onCharacteristicChanged(address, serviceUuid, characterUuid, data);
            }

        }


        @Override
        public void mOnDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            String address = gatt.getDevice().getAddress();
            UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();
            UUID charUuid = descriptor.getCharacteristic().getUuid();
            ArrayList<IBleCallback> callbacks = getCopyCallbacks();

            if (BLog.isDebug()) {
                BLog.D(getTag(), "onDescriptorWrite() device: " + address
                        + ", service: " + serviceUuid.toString()
                        + ", characteristic: " + charUuid.toString()
                        + ", status: " + status);
            }

            if (mCallbacks.isEmpty()) {
                BLog.E(getTag(), "No Le Callback!");
                removeRequest();
                return;
            }

            // The flag sent to listeners comes from the current request type: true for
            // ENABLE_NOTIFICATION and ENABLE_DESCRIPTOR_INDICATION, false for
            // DISABLE_NOTIFICATION. An ENABLE_DESCRIPTOR_NOTIFICATION request ends without a
            // notification event.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mCurrentRequest != null) {
                    if (mCurrentRequest.type == RequestType.ENABLE_NOTIFICATION ||
                            mCurrentRequest.type == RequestType.ENABLE_DESCRIPTOR_INDICATION) {
                        for (IBleCallback callback : callbacks) {
                            callback.onCharacteristicNotification(address, serviceUuid, charUuid, true);
                        }
                    } else if (mCurrentRequest.type == RequestType.DISABLE_NOTIFICATION) {
                        for (IBleCallback callback : callbacks) {
                            callback.onCharacteristicNotification(address, serviceUuid, charUuid, false);
                        }
                    }
                }
                removeRequest();
            } else {
                // A failed descriptor write ends the request, then drops and reconnects the link
                // through disconnectAndDirectReconnect.
                removeRequest();
                BLog.ENoMask(getTag(), "onDescriptorWrite onSendFail");
                disconnectAndDirectReconnect();
            }
        }
    };

    /**
     * Handler callback that does the dispatch: handleMessage runs on the main looper for each
     * message posted to mHandler, adding, ending and starting requests.
     */
    private class BleThread implements Handler.Callback {
        private boolean lastCurrentRequestNull = false;

        public BleThread(String name) {
        }

        /**
         * Starts the queue head if nothing is current. The head becomes mCurrentRequest while it
         * stays in the queue, and the matching MSG_ID_*_REQ message is sent to make the GATT call.
         * Returns true when a request started or the queue is empty (current cleared), and false
         * when a request is already running or the type has no dispatch.
         */
        private synchronized boolean handleNextRequest() {
            if (mRequestQueue.isEmpty()) {
                if (BLog.isDebug())
                    BLog.W(getTag(), "No Request!");
                mCurrentRequest = null;
                return true;
            }
            if (mCurrentRequest == null) {
                mCurrentRequest = mRequestQueue.peek();

                lastCurrentRequestNull = true;
                if (BLog.isDebug())
                    BLog.W(getTag(), "New Request " + mCurrentRequest.type);
                Message message = new Message();
                Bundle b = new Bundle();
                // Each request type maps to one dispatch message. The address always goes in the
                // bundle; the characteristic goes in obj for every type except CONNECT and
                // DISCONNECT.
                switch (mCurrentRequest.type) {
                    case CONNECT:
                        message.what = AndroidBle.MSG_ID_CONNECT_REQ;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case READ_CHARACTERISTIC:
                        message.what = AndroidBle.MSG_ID_READ_CHARACTERISTIC_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case WRITE_CHARACTERISTIC:
                        message.what = AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case ENABLE_NOTIFICATION:
                        message.what = AndroidBle.MSG_ID_ENABLE_NOTIFICATION_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case ENABLE_DESCRIPTOR_INDICATION:
                        message.what = AndroidBle.MSG_ID_SET_DESCRIPTOR_INDICATION_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case ENABLE_DESCRIPTOR_NOTIFICATION:
                        message.what = AndroidBle.MSG_ID_SET_DESCRIPTOR_NOTIFICATION_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case DISABLE_NOTIFICATION:
                        message.what = AndroidBle.MSG_ID_DISABLE_NOTIFICATION_REQ;
                        message.obj = mCurrentRequest.characteristic;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    case DISCONNECT:
                        message.what = AndroidBle.MSG_ID_DISCONNECT_REQ;
                        b.putString("address", mCurrentRequest.address);
                        message.setData(b);
                        mHandler.sendMessage(message);
                        break;
                    default:
                        //Invalid request
                        BLog.E(getTag(), "Invalid Request, Ignore...");
                        return false;
                }
                return true;
            } else {
                lastCurrentRequestNull = false;
                return false;
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (BLog.isDebug()) {
                BLog.D(getTag(), "handleMessage()  msg id: " + AndroidBleMsgToString.AndroidBleMsgID2String(msg.what));
            }
            switch (msg.what) {
                // Post-connect step delayed by mOnConnectionStateChange; arg1 and arg2 carry the
                // status and newState of that report.
                case AndroidBle.MSG_ID_ONCONNECTED_DELAY: {
                    BluetoothGatt mBluetoothGatt = (BluetoothGatt) msg.obj;
                    int status = msg.arg1;
                    int newState = msg.arg2;
                    handleOnconnectedDelay(mBluetoothGatt, status, newState);

                }
                break;
                case AndroidBle.MSG_ID_ADD_REQ: {
                    if (BLog.isDebug())
                        BLog.D(getTag(), "Add Request: " + ((BleRequest) msg.obj).type);
                    BleRequest r = (BleRequest) msg.obj;
                    // A DISCONNECT is never queued. It throws away the current and pending
                    // requests and disconnects at once, so it does not wait behind an operation
                    // still in flight.
                    if (r.type == RequestType.DISCONNECT) {
                        mCurrentRequest = null;
                        while (!mRequestQueue.isEmpty()) {
                            mRequestQueue.remove();
                        }
                        handleDisconnectReq((r.address));
                    } else {
                        // Other requests wait; handleNextRequest starts this one only if no
                        // request is running.
                        mRequestQueue.add(r);
                        handleNextRequest();
                    }
                }
                break;
                case AndroidBle.MSG_ID_REMOVE_REQ: {
                    // The head is dropped only when a request is current and equals it. With
                    // nothing current, for example just after MSG_ID_REMOVE_ALL_REQ, the queue is
                    // left as it is and handleNextRequest then starts the head.
                    if (!mRequestQueue.isEmpty() && mCurrentRequest != null && mCurrentRequest.equals(mRequestQueue.peek())) {
                        BleRequest r = mRequestQueue.remove();
                        if (BLog.isDebug())
                            BLog.D(getTag(), "Remove Request: " + r.type + ", value:" + DumpByteUtil.arrayToHexString(r.value));
                        mCurrentRequest = null;
                    }
                    handleNextRequest();
                }
                break;
                case AndroidBle.MSG_ID_REMOVE_ALL_REQ: {
                    handleRemoveAllRequests();
                }
                break;
                case AndroidBle.MSG_ID_CONNECT_REQ: {
                    String address = msg.getData().getString("address");
                    handleConnectReq(address);
                }
                break;
                case AndroidBle.MSG_ID_READ_CHARACTERISTIC_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    handleReadCharacteristicReq(address, chara);
                }
                break;
                case AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    handleWriteCharacteristicReq(address, chara);
                }
                break;
                case AndroidBle.MSG_ID_ENABLE_NOTIFICATION_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    // For notification setup and teardown, false means a step was missing or
                    // refused before any descriptor write went out, so the link is dropped with
                    // disconnect().
                    if (false == handleEnableNotificationReq(address, chara))
                        disconnect();
                }
                break;
                case AndroidBle.MSG_ID_SET_DESCRIPTOR_INDICATION_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    boolean indication = true;
                    // A failed descriptor setup drops the link, as for enable-notification.
                    if (false == handleSetDescriptorReq(address, chara, indication))
                        disconnect();
                }
                break;
                case AndroidBle.MSG_ID_SET_DESCRIPTOR_NOTIFICATION_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    boolean indication = false;
                    if (false == handleSetDescriptorReq(address, chara, indication))
                        disconnect();
                }
                break;
                case AndroidBle.MSG_ID_DISABLE_NOTIFICATION_REQ: {
                    String address = msg.getData().getString("address");
                    BleGattCharacteristic chara = (BleGattCharacteristic) msg.obj;
                    if (false == handleDisableNotificationReq(address, chara))
                        disconnect();
                }
                break;
                case AndroidBle.MSG_ID_DISCONNECT_REQ: {
                    String address = msg.getData().getString("address");
                    handleDisconnectReq(address);
                }
                break;
                // Resend check for a write that got no response. obj is the REWRITE_CHARACTERISTIC
                // request built by waitTxTimeout, not a queue entry.
                case AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT: {
                    handleWriteCharacteristicTimeOut((BleRequest) msg.obj);
                }
                break;
                default:
                    break;
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    }


    @SuppressWarnings("deprecation")
    public AndroidBle(Context c) {
        if (BLog.isDebug())
            BLog.D(getTag(), "AndroidBle()");
        mContext = c;
        // Without the BLE feature or an adapter the constructor returns before mHandler is
        // created. Every request method posts through that handler, so it needs a device that
        // passes both checks.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BLog.E(getTag(), "NO Declare FEATURE_BLUETOOTH_LE");
            return;
        }

        BluetoothManager bm = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bm.getAdapter();
        if (mBtAdapter == null) {
            BLog.E(getTag(), "No Bluetooth Adapter");
            return;
        }

        //Start handler
        mThread = new BleThread("BleTask");
        // Messages run on the application's main looper, with mThread as the callback; no worker
        // thread is started.
        mHandler = new Handler(c.getMainLooper(), mThread);
    }


    /**
     * Returns the 0 to 3 state code described at mBleState.
     */
    public int getBleState() {
        return mBleState;
    }


    public void setBleState(int mBleState) {
        this.mBleState = mBleState;
    }


    private String getTag() {
        if (tag == null) {
            // Built once on first use. The hashCode suffix tells apart the log lines of different
            // instances.
            tag = "[FitDevice]" + this.getClass().getSimpleName() + "_" + this.hashCode();
        }
        return tag;
    }


    @SuppressWarnings( "unchecked" )
    public ArrayList<IBleCallback> getCopyCallbacks() {
        // Shallow copy: the listeners are shared, but adding or removing one during dispatch does
        // not disturb the loop over the copy.
        return (ArrayList<IBleCallback>)mCallbacks.clone();
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Connect //
    //-----------------------------------------------------------------------------------------------------------------

    public boolean connect(final String address) {
        BLog.DNoMask(getTag(), "connect() - " + address);
        mAddress = address;
        // Connecting state is set before the request is queued, and lastGattState is cleared so
        // the first report after this call is never taken as a repeat. The retry count is not
        // reset here.
        setBleState(1);
        lastGattState = -999;
        // Stopping with SCAN_STOP_BY_NEW_BLE_CONNECT is the one stop reason that onScanStop in
        // scanAndReconnect does not treat as giving up.
        MyBleScanner.getInstance(mContext).stopScan(MyBleScanState.SCAN_STOP_BY_NEW_BLE_CONNECT);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleRequest r = new BleRequest(RequestType.CONNECT, address);
                addRequest(r);
            }
        }, STOP_SCAN_CONNECT_DELAY);
        // Always true; the outcome arrives later through onConnectionStateChange.
        return true;
    }


    /**
     * Second-stage retry: ends the failed CONNECT, counts the attempt, and scans until the device
     * is seen again. A matching result stops the scan and queues CONNECT. A scan that stops for
     * any other reason while still connecting gives up through disconnect().
     */
    private void scanAndReconnect() {
        removeRequest();
        BLog.DNoMask(getTag(), "scanAndReconnect() - " + mAddress);
        setBleState(1);
        mReconnectTimes++;
        lastGattState = -999;

        MyBleScanner.getInstance(mContext).startScan(new MyBleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BLog.DNoMask(getTag(), "onLeScan device " + device.getAddress() + " mAddress:" + mAddress + " getBleState()" + AndroidBleMsgToString.ConnectStateToString(getBleState()) + " mReconnectTimes:" + mReconnectTimes);
                String addr = device.getAddress();

                // Addresses are compared without regard to case. The state and count checks ignore
                // results that arrive after the attempt was dropped, since disconnect() sets the
                // count to Integer.MAX_VALUE.
                if (mAddress != null &&
                        TextUtils.equals(mAddress.toUpperCase(), addr.toUpperCase()) &&
                        getBleState() == 1 &&
                        mReconnectTimes <= MAX_RECONNECT_TIMES) {
                    //开始重连
                    BLog.DNoMask(getTag(), "reconnect: " + addr);
                    MyBleScanner.getInstance(mContext).stopScan(MyBleScanState.SCAN_STOP_BY_NEW_BLE_CONNECT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addRequest(new BleRequest(RequestType.CONNECT, mAddress));
                        }
                    }, AndroidBle.STOP_SCAN_CONNECT_DELAY);
                }
            }

            @Override
            public void onScanStop(MyBleScanState state) {
                //没找到设备就结束的扫描才丢弃连接 (a stop for the new CONNECT keeps it)
                if (getBleState() == 1 && state != MyBleScanState.SCAN_STOP_BY_NEW_BLE_CONNECT) {
                    disconnect();
                }
            }
        });
    }

    /**
     * Queues a DISCONNECT while keeping state 1 and count 0, so the disconnect report that follows
     * takes the first retry branch and calls reconnect(). The null address only reaches
     * handleDisconnectReq's log line.
     */
    private boolean disconnectAndDirectReconnect() {
        removeRequest();
        BLog.DNoMask(getTag(), "disconnectAndDirectReconnect()");
        setBleState(1);
        mReconnectTimes = 0;
        return addRequest(new BleRequest(RequestType.DISCONNECT, null));
    }

    /**
     * Direct retry: ends the failed CONNECT and queues a new one for mAddress without scanning.
     * The count rises by one on each call.
     */
    private boolean reconnect() {
        removeRequest();
        BLog.DNoMask(getTag(), "reconnect() - " + mAddress);
        setBleState(1);
        mReconnectTimes++;
        lastGattState = -999;
        return addRequest(new BleRequest(RequestType.CONNECT, mAddress));
    }

    /**
     * The argument is only logged; the current connection is dropped whatever address is passed.
     */
    public boolean disconnect(String address) {
        BLog.DNoMask(getTag(), "disconnect() - " + address);
        return disconnect();
    }

    /**
     * Clears the Android device's internal GATT cache, private method
     */
    public void refreshDeviceCache(){

        if(mBluetoothGatt == null){
            return;
        }
        try {
            // Looked up by reflection because refresh is not part of the public BluetoothGatt API.
            // A missing method or a failed call ends in the catch and is only logged.
            final Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean result = (Boolean)refresh.invoke(mBluetoothGatt);
                BLog.DNoMask(getTag(), "Refreshing result: " + result);
            }
        } catch (Exception e) {
            BLog.DNoMask(getTag(), "An exception occurred while refreshing device");
        }
    }

    /**
     * Stops any scan, sets state 3 and sends a DISCONNECT, which BleThread handles at once by
     * clearing the queue.
     */
    private boolean disconnect() {
        // MAX_VALUE fails every mReconnectTimes check against MAX_RECONNECT_TIMES. Neither the
        // state-change handler nor a pending scan result in scanAndReconnect can start another
        // connect. The count goes back to 0 once the disconnect report is handled.
        mReconnectTimes = Integer.MAX_VALUE;
        MyBleScanner.getInstance(mContext).stopScan(MyBleScanState.SCAN_STOP_BY_BLE_DISCONNECT);
        BleRequest r = new BleRequest(RequestType.DISCONNECT, mAddress);
        setBleState(3);
        return addRequest(r);
    }


    /**
     * Queues a read; the value reaches listeners through onCharacteristicRead.
     */
    public boolean readCharacteristic(String address, BleGattCharacteristic characteristic) {
        if (BLog.isDebug())
            BLog.D(getTag(), "readCharacteristic() - " + address
                    + ", characteristic: " + characteristic.getUuid().toString());

        BleRequest request = new BleRequest(RequestType.READ_CHARACTERISTIC, address, characteristic);
        return addRequest(request);
    }


    /**
     * Queues a write of the value already set on the characteristic. When it is dispatched, the
     * 2000 ms resend timeout is also set up.
     */
    public boolean writeCharacteristic(final String address, final BleGattCharacteristic characteristic) {
        if (BLog.isDebug()) {
            BLog.D(getTag(), "writeCharacteristic() - " + address
                    + ", characteristic: " + characteristic.getUuid().toString()
                    + ", value: " + DumpByteUtil.arrayToHexString(characteristic.getValue()));

            if (BLog.isDebug()) {
                final byte[] send_data = characteristic.getValue();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BLog.D(ANDROID_BLE_DATA_TRANSFER_TAG, "send:" + DumpByteUtil.arrayToHexString(send_data));
                    }
                });

            }
        }

        BleRequest request = new BleRequest(RequestType.WRITE_CHARACTERISTIC, address, characteristic);
        return addRequest(request);
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Tx Timeout Process//
    //-----------------------------------------------------------------------------------------------------------------
    private int reTxTimes = 0;

    /**
     * Schedules the timeout message. There is only one timeout message id, so removeTxTimeout
     * cancels whichever one is pending.
     */
    private void waitTxTimeout(String address, BleGattCharacteristic characteristic, long delayMillis) {

        if (BLog.isDebug())
            BLog.D(getTag(), "waitTxTimeout() - " + address
                    + ", characteristic: " + characteristic.getUuid().toString());

        BleRequest request = new BleRequest(RequestType.REWRITE_CHARACTERISTIC, address, characteristic);
        Message txTimeOutMessage = new Message();
        txTimeOutMessage.what = AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT;
        txTimeOutMessage.obj = request;
        mHandler.sendMessageDelayed(txTimeOutMessage, delayMillis);
    }

    /**
     * Trace with the 2000 ms timeout and no response: the write goes out at 0 ms and is resent at
     * 2000, 4000 and 6000 ms as reTxTimes goes from 0 to 3. At 8000 ms reTxTimes is 3, so the
     * failure is only logged. Resends call handleWriteCharacteristicReq directly, not through the
     * queue.
     */
    private void handleWriteCharacteristicTimeOut(BleRequest request) {

        if (reTxTimes < 3) {
            BLog.ENoMask(getTag(), ">>>Send message timeout!!!");
            reTxTimes++;
            handleWriteCharacteristicReq(request.address, request.characteristic);
        } else {
            BLog.ENoMask(getTag(), ">>>>Send message failed!!! - " + request.address
                    + ", characteristic: " + request.characteristic.getUuid().toString()
                    + ", type: " + request.type
                    + ", value: " + DumpByteUtil.arrayToHexString(request.characteristic.getValue()));
        }
    }

    /**
     * Called first in mOnCharacteristicWrite. It cancels the pending timeout and gives the next
     * write a full set of three resends.
     */
    private void removeTxTimeout() {
        if (BLog.isDebug()) {
            BLog.I(getTag(), ">>>>removeTxTimeout()");
        }
        mHandler.removeMessages(AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT);
        reTxTimes = 0;
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Set characteristic notification process//
    //-----------------------------------------------------------------------------------------------------------------
    public boolean setCharacteristicNotification(final String address, final BleGattCharacteristic characteristic, final boolean enable, final boolean indication) {
        // Picks requests from the characteristic's properties. NOTIFY gets ENABLE_NOTIFICATION
        // after 250 ms, or DISABLE_NOTIFICATION at once. INDICATE gets a descriptor request after
        // 125 ms, only when enabling, with its value picked by the indication flag. Returns true
        // for any non-null characteristic, even if nothing is queued.
        BLog.D(getTag(), "setCharacteristicNotification");
        if (characteristic == null) {
            if (BLog.isDebug())
                BLog.E(getTag(), "Invalid input parameter!");
            return false;
        }
        int properties = characteristic.getGattCharacteristic().getProperties();
        if (BLog.isDebug())
            BLog.D(getTag(), "setCharacteristicNotification device: " + address
                    + ", properties: " + properties
                    + ", enable: " + enable + ", indication:" + indication);

        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            if (enable) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BleRequest r = new BleRequest(RequestType.ENABLE_NOTIFICATION, address, characteristic);
                        addRequest(r);
                    }
                }, NOTIFY_DELAY);
            } else {
                addRequest(new BleRequest(RequestType.DISABLE_NOTIFICATION, address, characteristic));
            }
        }
        // With both properties and enable true there are two requests. The descriptor request at
        // 125 ms is queued before ENABLE_NOTIFICATION at 250 ms and runs in that order, so the
        // notification value is written to the descriptor last.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            // only send request if enabling
            if (enable) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BleRequest r;
                        if (indication) {
                            r = new BleRequest(RequestType.ENABLE_DESCRIPTOR_INDICATION, address, characteristic);
                        } else {
                            r = new BleRequest(RequestType.ENABLE_DESCRIPTOR_NOTIFICATION, address, characteristic);
                        }
                        addRequest(r);
                    }
                }, NOTIFY_DELAY / 2);

            }
        }
        return true;
    }

    /**
     * Puts the listener first so it hears each event before the others. Unlike registCallback
     * there is no contains check, so a listener already present is added again and then hears each
     * event twice.
     */
    public void registCallbackIndex0(IBleCallback cb) {
        if (cb != null) {
            mCallbacks.add(0, cb);
        }
    }

    public void registCallback(IBleCallback cb) {
        if (cb != null && !mCallbacks.contains(cb)) {
            mCallbacks.add(cb);
        }
    }

    public void unregistCallback(IBleCallback cb) {
        // ArrayList.remove drops only the first matching entry.
        if (!mCallbacks.isEmpty() && cb != null && mCallbacks.contains(cb)) {
            mCallbacks.remove(cb);
        }
    }


    /*
     * After connected, call this func to get all the service's characteristic
     */

    public ArrayList<BleGattService> getServices(String address) {
        if (BLog.isDebug())
            BLog.D(getTag(), "getServices() - " + address);
        ArrayList<BleGattService> services = new ArrayList<BleGattService>();
        // Returns null, not an empty list, when there is no GATT client. Otherwise each
        // BluetoothGattService is wrapped in a new BleGattService.
        if (mBluetoothGatt == null) {
            BLog.E(getTag(), "Invalid Ble device!");
            return null;
        }
        Iterator<BluetoothGattService> serviceIter = mBluetoothGatt.getServices().iterator();
        while (serviceIter.hasNext()) {
            BluetoothGattService service = serviceIter.next();
            BleGattService bleService = new BleGattService(service);
            services.add(bleService);
        }
        return services;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Started by handleOnconnectedDelay. A refused start is handled like a failed discovery and
     * reconnects through disconnectAndDirectReconnect.
     */
    public boolean discoverServices() {
        BLog.DNoMask(getTag(), "discoverServices()");
        if (mBluetoothGatt == null) {
            BLog.E(getTag(), "Invalid Ble device!");
            return false;
        }
        boolean ret = mBluetoothGatt.discoverServices();
        if (!ret) {
            disconnectAndDirectReconnect();
            BLog.DNoMask(getTag(), "discoverServices ret false");
        }
        return ret;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Process Queue //
    //-----------------------------------------------------------------------------------------------------------------
    public boolean addRequest(BleRequest r) {
        // Callers never touch the queue directly. They go through MSG_ID_ADD_REQ, so every queue
        // change happens in handleMessage on one looper. Returns sendMessage's result, which is
        // false if the looper is exiting.
        Message message = new Message();
        message.what = AndroidBle.MSG_ID_ADD_REQ;
        message.obj = r;
        return mHandler.sendMessage(message);
    }

    public boolean removeRequest() {
        // Ends the current request and starts the next one by message, so a GATT callback can call
        // it without touching the queue itself.
        Message message = new Message();
        message.what = AndroidBle.MSG_ID_REMOVE_REQ;
        return mHandler.sendMessage(message);
    }


    public boolean removeAllequests() {
        BLog.DNoMask(getTag(), "removeAllequests()");
        Message message = new Message();
        // Pending ADD_REQ messages are dropped first, so requests posted but not yet queued do not
        // come back after the clear. Runnables from connect or setCharacteristicNotification are
        // not ADD_REQ messages yet and still add their requests when they run.
        mHandler.removeMessages(AndroidBle.MSG_ID_ADD_REQ);// remove adding message
        message.what = AndroidBle.MSG_ID_REMOVE_ALL_REQ;

        return mHandler.sendMessage(message);
    }

    private void handleRemoveAllRequests() {
        // Unlike MSG_ID_REMOVE_REQ this starts nothing afterwards; the next added request sets the
        // queue going again.
        mCurrentRequest = null;
        while (!mRequestQueue.isEmpty()) {
            mRequestQueue.remove();
        }
    }


    public void changePriority(int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Unlike requestConnectionPriority there is no null check, so this needs an open GATT
            // client.
            mBluetoothGatt.requestConnectionPriority(priority);
        }
    }

    public boolean handleConnectReq(String address) {
        BLog.DNoMask(getTag(), "handleConnectReq() - " + address);
        // Any earlier client is closed first, so each CONNECT, retries included, opens a fresh
        // one.
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
        }
        // A null or empty address returns false before connecting; by then the earlier client has
        // already been closed.
        if (address == null || "".equals(address)) {
            return false;
        }
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        // autoConnect is false, so the stack makes a direct connection attempt whose outcome comes
        // back in mOnConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

        // A null client ends the request, and listeners get STATE_DISCONNECTED with GATT_SUCCESS,
        // the same form as a normal disconnect report.
        if (mBluetoothGatt == null) {
            BLog.E(getTag(), "Invalid Ble device!");
            removeRequest();
            setBleState(0);
            if (mCallbacks != null && mCallbacks.size() > 0) {
                for (IBleCallback callback : getCopyCallbacks()) {
                    callback.onConnectionStateChange(address, BluetoothProfile.STATE_DISCONNECTED, BluetoothGatt.GATT_SUCCESS);
                }
            }
        }
        BLog.DNoMask(getTag(), "handleConnectReq() - END");
        return true;
    }


    private void handleDisconnectReq(String address) {
        if (address == null) {
            address = "";
        }
        // The upper-cased address is used only in the log; the disconnect always acts on
        // mBluetoothGatt.
        address = address.toUpperCase(Locale.getDefault());

        BLog.DNoMask(getTag(), "handleDisconnectReq() - address:" + address);

        gattDisconnect();
    }


    private void gattDisconnect() {
        if (mBluetoothGatt == null) {
            BLog.W(getTag(), "State Error, mBluetoothGatt null");
        } else {
            mBluetoothGatt.disconnect();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Feeds a successful disconnect back through the GATT callback 200 ms after the
                // disconnect call. The state machine then moves on even when the stack sends no
                // report of its own.
                mGattCallback.onConnectionStateChange(mBluetoothGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                // Forces the idle state after the report call, whatever state its handling had set
                // by the time the call returned.
                setBleState(0);
            }
        }, 200);
    }

    public boolean handleReadCharacteristicReq(String address, BleGattCharacteristic characteristic) {
        BLog.D(getTag(), "handleReadCharacteristicReq");
        // A missing characteristic or GATT client ends the request so the queue moves on.
        // Otherwise the method returns whether the stack accepted the read, and the value arrives
        // in mOnCharacteristicRead.
        if (characteristic == null || mBluetoothGatt == null) {
            BLog.E(getTag(), "Invalid input parameter!");

            removeRequest();
            return false;
        }
        BluetoothGattCharacteristic characteristicN = characteristic.getGattCharacteristic();
        UUID serviceUuid = characteristicN.getService().getUuid();
        UUID characterUuid = characteristicN.getUuid();
        if (BLog.isDebug())
            BLog.D(getTag(), "handleReadCharacteristicReq() device: " + address
                    + ", service: " + serviceUuid.toString()
                    + ", characteristic: " + characterUuid.toString());
        return mBluetoothGatt.readCharacteristic(characteristic.getGattCharacteristic());
    }


    public boolean handleWriteCharacteristicReq(String address, BleGattCharacteristic characteristic) {
        // Same guard as for reads: the request is ended so a later request is not held up behind a
        // write that can never be sent.
        if (characteristic == null || mBluetoothGatt == null) {
            if (BLog.isDebug())
                BLog.E(getTag(), "handleWriteCharacteristicReq() Invalid Ble device! characteristic:" + characteristic + ", gatt:" + mBluetoothGatt);

            removeRequest();
            return false;
        }
        BluetoothGattCharacteristic characteristicN = characteristic.getGattCharacteristic();
        UUID serviceUuid = characteristicN.getService().getUuid();
        UUID characterUuid = characteristicN.getUuid();
        if (BLog.isDebug())
            BLog.D(getTag(), "handleWriteCharacteristicReq() device: " + address
                    + ", service: " + serviceUuid.toString()
                    + ", characteristic: " + characterUuid.toString());


        // The timeout is set up before the write call, and mOnCharacteristicWrite cancels it.
        // Resends from handleWriteCharacteristicTimeOut come back through this method and set it
        // up again.
        waitTxTimeout(address, characteristic, WRITE_CHARACTERISTIC_TIME_OUT_MILLS);
        return mBluetoothGatt.writeCharacteristic(characteristic.getGattCharacteristic());
    }


    public boolean handleEnableNotificationReq(String address, BleGattCharacteristic characteristic) {
        BLog.D(getTag(), "handleEnableNotificationReq");
        if (characteristic == null) {
            BLog.E(getTag(), "Invalid input parameter!");
            return false;
        }
        BluetoothGattCharacteristic characteristicN = characteristic.getGattCharacteristic();

        UUID serviceUuid = characteristicN.getService().getUuid();
        UUID characterUuid = characteristicN.getUuid();

        BluetoothGattDescriptor descriptor = characteristicN.getDescriptor(BleAdapter.DESC_CCC);
        if (BLog.isDebug())
            BLog.D(getTag(), "handleEnableNotificationReq device: " + address + ", " +
                    "service: " + serviceUuid.toString() + ", characteristic: " + characterUuid.toString());
        // Two steps: turn on delivery in the local stack, then write ENABLE_NOTIFICATION_VALUE to
        // the descriptor found by BleAdapter.DESC_CCC. The request ends only in
        // mOnDescriptorWrite, and any false return here makes handleMessage call disconnect().
        if (mBluetoothGatt.setCharacteristicNotification(characteristicN, true)) {
            // Notification set up, confirm with descriptor value
            if (descriptor != null) {
                if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    // Only this path uses the write-type workaround; handleSetDescriptorReq and
                    // handleDisableNotificationReq call writeDescriptor directly.
                    return internalWriteDescriptorWorkaround(descriptor);
                } else {
                    if (BLog.isDebug())
                        BLog.E(getTag(), "setDescriptorValue failed");
                    return false;
                }
            } else {
                if (BLog.isDebug())
                    BLog.E(getTag(), "Can't getDescriptor()");
                return false;
            }


        } else {
            if (BLog.isDebug())
                BLog.ENoMask(getTag(), "handleEnableNoticationReq failed");
            return false;
        }
    }

    /**
     * Writes the descriptor while its characteristic's write type is WRITE_TYPE_DEFAULT. The
     * earlier type is put back whether or not the write was accepted, so later characteristic
     * writes keep their own type. Returns false without a GATT client or descriptor.
     */
    private boolean internalWriteDescriptorWorkaround(BluetoothGattDescriptor descriptor) {
        if (mBluetoothGatt != null && descriptor != null) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            int originalWriteType = characteristic.getWriteType();
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBluetoothGatt.writeDescriptor(descriptor);
            characteristic.setWriteType(originalWriteType);
            return result;
        }
        return false;
    }


    public boolean handleSetDescriptorReq(String address, BleGattCharacteristic characteristic, boolean indication) {
        BLog.D(getTag(), "handleSetDescriptorReq");
        if (characteristic == null) {
            BLog.E(getTag(), "Invalid input parameter!");
            return false;
        }
        BluetoothGattCharacteristic characteristicN = characteristic.getGattCharacteristic();

        UUID serviceUuid = characteristicN.getService().getUuid();
        UUID characterUuid = characteristicN.getUuid();

        if (BLog.isDebug())
            BLog.D(getTag(), "handleEnableIndicationReq device: " + address
                    + ", service: " + serviceUuid.toString()
                    + ", characteristic: " + characterUuid.toString());

        // The indication flag picks ENABLE_INDICATION_VALUE or ENABLE_NOTIFICATION_VALUE; local
        // delivery is turned on in both cases, and the descriptor write goes out without the
        // write-type workaround.
        if (mBluetoothGatt.setCharacteristicNotification(characteristicN, true)) {
            BluetoothGattDescriptor descriptor = characteristicN.getDescriptor(BleAdapter.DESC_CCC);
            if (descriptor != null) {
                byte[] data = (indication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (descriptor.setValue(data)) {
                    return mBluetoothGatt.writeDescriptor(descriptor);
                } else {
                    if (BLog.isDebug())
                        BLog.E(getTag(), "setDescriptorValue failed");
                    return false;
                }
            } else {
                BLog.E(getTag(), "Can't getDescriptor()");
                return false;
            }
        } else {
            BLog.E(getTag(), "handleEnableNoticationReq failed");
            return false;
        }
    }


    public boolean handleDisableNotificationReq(String address, BleGattCharacteristic characteristic) {
        BLog.D(getTag(), "handleDisableNotificationReq");
        if (characteristic == null) {
            BLog.E(getTag(), "Invalid input parameter!");
            return false;
        }
        BluetoothGattCharacteristic characteristicN = characteristic.getGattCharacteristic();
        UUID serviceUuid = characteristicN.getService().getUuid();
        UUID characterUuid = characteristicN.getUuid();

        BLog.D(getTag(), "handleDisableNotificationReq device: " + address
                + ", service: " + serviceUuid.toString()
                + ", characteristic: " + characterUuid.toString());

        // Reverse of enabling: local delivery is turned off first, then DISABLE_NOTIFICATION_VALUE
        // is written. mOnDescriptorWrite reports false to listeners for this request type.
        if (mBluetoothGatt.setCharacteristicNotification(characteristicN, false)) {
            BluetoothGattDescriptor descriptor = characteristicN.getDescriptor(BleAdapter.DESC_CCC);
            if (descriptor != null) {
                if (descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    return mBluetoothGatt.writeDescriptor(descriptor);
                } else {
                    BLog.E(getTag(), "setDescriptorValue failed");
                    return false;
                }
            } else {
                BLog.E(getTag(), "Can't getDescriptor()");
                return false;
            }

        } else {
            BLog.E(getTag(), "handleEnableNoticationReq failed");
            return false;
        }
    }

    /**
     * Runs SCAN_SERVICE_DELAY after the connected report. On Android 5.0 and later it first asks
     * for high connection priority, then starts discovery, whose result ends the CONNECT request.
     */
    private void handleOnconnectedDelay(BluetoothGatt gatt, int status, int newState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }


        discoverServices();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestConnectionPriority(int priority) {
        // Does nothing without a GATT client; the stack's answer is only logged.
        if (mBluetoothGatt != null) {
            boolean result = mBluetoothGatt.requestConnectionPriority(priority);
            BLog.D(getTag(), " requestConnectionPriority : " + result);
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void close() {
        // Releases the GATT client; the next connect opens a new one.
        if (null != mBluetoothGatt) {
            // The field keeps the closed client, so getBluetoothGatt still returns it until the
            // next CONNECT replaces it.
            mBluetoothGatt.close();
        }
    }
}
