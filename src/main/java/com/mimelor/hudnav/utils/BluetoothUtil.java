/*
 * Reports whether the default Bluetooth adapter is on, asks the system to turn it on through an
 * activity result, and forwards adapter state broadcasts to one static listener. The broadcast
 * receiver reads the listener field each time a broadcast arrives, so the listener may be set
 * before or after initBluetoothStatusDetect is called.
 */
package com.mimelor.hudnav.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The phone's Bluetooth: whether it is on, the system's request to turn it on, and a listener of
 * its on/off changes.
 */
public class BluetoothUtil {
    /**
     * There is only one static slot, so setting a new listener replaces the old one; null stops
     * delivery.
     */
    private static BluetoothCloseOpenListener bluetoothCloseOpenListener;

    public interface BluetoothCloseOpenListener {
        void onBlueToothStatusChanged(int status);
    }

    public static boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and that case counts as
        // not opened.
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth(Activity activity, int requestCode) {
        // The user's answer comes back to the activity's onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public static void setBluetoothCloseOpenListener(BluetoothCloseOpenListener listener) {
        bluetoothCloseOpenListener = listener;
    }

    /**
     * Hands each BluetoothAdapter state change (STATE_ON, STATE_OFF, ...) to the listener.
     */
    public static void initBluetoothStatusDetect(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (bluetoothCloseOpenListener != null) {
                    bluetoothCloseOpenListener.onBlueToothStatusChanged(
                            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
