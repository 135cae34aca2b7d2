package com.mimelor.ble.blescan;

/**
 * Why a scan ended.
 */
public enum MyBleScanState {
    SCAN_STOP_NORMAL,
    SCAN_TIMEOUT,
    SCAN_STOP_BY_NEW_SCAN_TASK,
    SCAN_STOP_BY_NEW_BLE_CONNECT,
    SCAN_STOP_BY_BLE_DISCONNECT,
    BLUETOOTH_OFF,
    // the Bluetooth stack refused to start the scan
    SCAN_FAILED;

    /**
     * true when the scan could not run: Bluetooth is off or the stack refused it.
     */
    public static boolean isErrorState(MyBleScanState state) {
        return state == BLUETOOTH_OFF || state == SCAN_FAILED;
    }
}
