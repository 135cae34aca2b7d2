package com.mimelor.ble.blebase;

import android.util.Log;

/**
 * Log of the BLE library. D, I, W and E log only while the debug switch is on; the NoMask ones
 * always log. The switch is the log level of the tag "BLog" (adb shell setprop log.tag.BLog DEBUG).
 */
public class BLog {
    private static final String SWITCH_TAG = "BLog";

    public static boolean isDebug() {
        return Log.isLoggable(SWITCH_TAG, Log.DEBUG);
    }

    public static void D(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void I(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void W(String tag, String msg) {
        if (isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void E(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void DNoMask(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ENoMask(String tag, String msg) {
        Log.e(tag, msg);
    }
}
