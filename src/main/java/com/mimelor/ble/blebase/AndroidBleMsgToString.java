/*
 * Turns the numeric connection states and AndroidBle's message IDs into readable names for log
 * lines. Both methods are plain lookups with no shared state. Any value outside the known cases
 * still gives a string that carries the raw number, so a log call never fails on an unexpected
 * code.
 */
package com.mimelor.ble.blebase;

/**
 * Names of the connection states and of AndroidBle's message IDs, for the logs.
 */
public class AndroidBleMsgToString {

    /**
     * 0: disconnected (idle), 1: connecting, 2: connected (ready), 3: disconnecting.
     */
    public static String ConnectStateToString(int state) {
        switch (state) {
            case 0:
                return "STATE_DISCONNECTED";
            case 1:
                return "STATE_CONNECTING";
            case 2:
                return "STATE_CONNECTED";
            case 3:
                return "STATE_DISCONNECTING";
            default:
                // An unknown state such as 7 gives "STATE_UNKNOWN(7)", so the raw value stays
                // visible in the log.
                return "STATE_UNKNOWN(" + state + ")";
        }
    }

    /**
     * Maps a message ID to the name of the AndroidBle constant it equals. The case labels are
     * those constants, so they must stay compile-time constants with distinct values, or this
     * switch will not compile.
     */
    public static String AndroidBleMsgID2String(int msgId) {
        switch (msgId) {
            case AndroidBle.MSG_ID_ADD_REQ:
                return "MSG_ID_ADD_REQ";
            case AndroidBle.MSG_ID_REMOVE_REQ:
                return "MSG_ID_REMOVE_REQ";
            case AndroidBle.MSG_ID_REMOVE_ALL_REQ:
                return "MSG_ID_REMOVE_ALL_REQ";
            case AndroidBle.MSG_ID_CONNECT_REQ:
                return "MSG_ID_CONNECT_REQ";
            case AndroidBle.MSG_ID_READ_CHARACTERISTIC_REQ:
                return "MSG_ID_READ_CHARACTERISTIC_REQ";
            case AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_REQ:
                return "MSG_ID_WRITE_CHARACTERISTIC_REQ";
            case AndroidBle.MSG_ID_ENABLE_NOTIFICATION_REQ:
                return "MSG_ID_ENABLE_NOTIFICATION_REQ";
            case AndroidBle.MSG_ID_SET_DESCRIPTOR_INDICATION_REQ:
                return "MSG_ID_SET_DESCRIPTOR_INDICATION_REQ";
            case AndroidBle.MSG_ID_SET_DESCRIPTOR_NOTIFICATION_REQ:
                return "MSG_ID_SET_DESCRIPTOR_NOTIFICATION_REQ";
            case AndroidBle.MSG_ID_DISABLE_NOTIFICATION_REQ:
                return "MSG_ID_DISABLE_NOTIFICATION_REQ";
            case AndroidBle.MSG_ID_DISCONNECT_REQ:
                return "MSG_ID_DISCONNECT_REQ";
            case AndroidBle.MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT:
                return "MSG_ID_WRITE_CHARACTERISTIC_TIME_OUT";
            case AndroidBle.MSG_ID_ONCONNECTED_DELAY:
                return "MSG_ID_ONCONNECTED_DELAY";
            default:
                // Any ID not listed, for example 99, becomes "MSG_ID_UNKNOWN(99)".
                return "MSG_ID_UNKNOWN(" + msgId + ")";
        }
    }
}
