package com.mimelor.ble.blescan;

import android.bluetooth.BluetoothDevice;

/**
 * BaseBleScanner的事件接口
 */
public interface SimpleScanCallback {
    // the method run on non main thread
    // everything need update ui or other data that mainthrad depend on
    // should be done in main thread callback
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    // the method run on non main thread
    public void onBleScanStop(MyBleScanState scanState);
}
