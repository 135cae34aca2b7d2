/*
 * Implements BaseBleScanner's start and stop hooks with BluetoothLeScanner and turns each
 * ScanResult into the device, RSSI and raw record that SimpleScanCallback expects. The scanner is
 * fetched again on every start, because the adapter gives none while Bluetooth is off. Start arms
 * the base class's timeout before scanning, and stop cancels it. A failure after start clears
 * isScanning and the timeout before reporting SCAN_FAILED, while a missing adapter or scanner
 * reports BLUETOOTH_OFF.
 */
package com.mimelor.ble.blescan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Scans with BluetoothLeScanner (API 21+).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanner extends BaseBleScanner {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private SimpleScanCallback simpleScanCallback;

    /**
     * One ScanCallback instance is used for both startScan and stopScan, because stopScan finds
     * the scan by the callback it was started with.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record passes null as the record bytes.
            simpleScanCallback.onBleScan(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go through onScanResult one at a time, so the callback gets the same
            // calls as in unbatched mode.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // State is cleared first, so a later onStopBleScan does not call stopScan for a scan
            // that never ran.
            isScanning = false;
            timeoutHandler.removeCallbacks(timeoutRunnable);
            onBleScanFailed(MyBleScanState.SCAN_FAILED);
        }
    };

    public LollipopBleScanner(Context context, SimpleScanCallback callback) {
        super();
        this.simpleScanCallback = callback;
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bm == null ? null : bm.getAdapter();
    }

    @Override
    public void onStartBleScan() {
        bluetoothLeScanner = bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
                ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            onBleScanFailed(MyBleScanState.BLUETOOTH_OFF);
            return;
        }
        // isScanning is set and the timeout armed before startScan, because a failure arrives
        // later through onScanFailed, which undoes both.
        isScanning = true;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, defaultTimeout);
        bluetoothLeScanner.startScan(scanCallback);
    }

    @Override
    public void onStopBleScan() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // bluetoothLeScanner is null when the last start found Bluetooth off, so this check skips
        // stopScan in that case.
        if (isScanning && bluetoothLeScanner != null && bluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
        isScanning = false;
    }

    @Override
    public void onBleScanFailed(MyBleScanState scanState) {
        simpleScanCallback.onBleScanStop(scanState);
    }
}
