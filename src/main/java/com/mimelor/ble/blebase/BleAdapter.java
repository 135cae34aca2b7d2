package com.mimelor.ble.blebase;

import android.content.Context;

import java.util.UUID;

/**
 * Hands out the one AndroidBle of the process.
 */
public class BleAdapter {
    /**
     * Client Characteristic Configuration descriptor.
     */
    public static final UUID DESC_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static AndroidBle androidBle;

    public static synchronized AndroidBle getInstance(Context context) {
        if (androidBle == null) {
            androidBle = new AndroidBle(context.getApplicationContext());
        }
        return androidBle;
    }
}
