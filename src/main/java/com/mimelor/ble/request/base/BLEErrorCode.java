/*
 * Lists the integer error codes that dispatchers and requests pass to the failure callbacks.
 */
package com.mimelor.ble.request.base;

public class BLEErrorCode {
    public final static int BLE_TIME_OUT = 0x80;
    public final static int BLE_DISCONNECTED = 0x81;
    public final static int BLE_PARSE_ERROR = 0x83;

    public final static int BLE_SEND_FAIL = 0x87;
    public final static int BLE_FAIL_RESPONSE = 0x88; // 通信返回失败
    public final static int BLE_UNKNOWN_ERROR = 0x89;
}
