/*
 * Receives scanned devices and the state with which a scan ended.
 */
package com.mimelor.ble.blescan;

import android.bluetooth.BluetoothDevice;

public interface MyBleScanCallback {

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    public void onScanStop(MyBleScanState scanState);

}
