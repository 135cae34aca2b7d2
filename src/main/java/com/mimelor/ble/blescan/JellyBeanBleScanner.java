/*
 * Implements BaseBleScanner's start and stop hooks with the older LE scan API and forwards each
 * device found to the SimpleScanCallback given at construction. Starting checks the adapter,
 * starts the scan and arms the base class's timeout. Stopping cancels the timeout and stops the
 * scan only if one is running. Failures reach the callback as onBleScanStop with an error state.
 */
package com.mimelor.ble.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Scans with BluetoothAdapter.startLeScan (API 18 to 20).
 */
@SuppressWarnings("deprecation")
public class JellyBeanBleScanner extends BaseBleScanner {
    private BluetoothAdapter bluetoothAdapter;
    private SimpleScanCallback simpleScanCallback;

    /**
     * Kept in a field so the same instance goes to startLeScan and to stopLeScan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            simpleScanCallback.onBleScan(device, rssi, scanRecord);
        }
    };

    public JellyBeanBleScanner(Context context, SimpleScanCallback callback) {
        super();
        this.simpleScanCallback = callback;
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no BluetoothManager the adapter stays null, and onStartBleScan then reports
        // BLUETOOTH_OFF.
        bluetoothAdapter = bm == null ? null : bm.getAdapter();
    }

    @Override
    public void onStartBleScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            onBleScanFailed(MyBleScanState.BLUETOOTH_OFF);
            return;
        }
        if (!bluetoothAdapter.startLeScan(leScanCallback)) {
            onBleScanFailed(MyBleScanState.SCAN_FAILED);
            return;
        }
        isScanning = true;
        // Any pending timeout is removed first, so a restart gets one fresh defaultTimeout instead
        // of two timers.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, defaultTimeout);
    }

    @Override
    public void onStopBleScan() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // isScanning is checked first, so after a failed start, when it stayed false, the adapter
        // (which may be null) is not touched.
        if (isScanning && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        isScanning = false;
    }

    @Override
    public void onBleScanFailed(MyBleScanState scanState) {
        simpleScanCallback.onBleScanStop(scanState);
    }
}
