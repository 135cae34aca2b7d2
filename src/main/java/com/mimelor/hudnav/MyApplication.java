package com.mimelor.hudnav;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.mimelor.ble.CommandDispatcher;

import org.xutils.x;

/**
 * The manifest's Application: sets up utilcode, xUtils and the HUD's UART service (Nordic UART)
 * before any screen runs.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        x.Ext.init(this);
        // CommandDispatcher compares the RX characteristic with an upper-case string.
        CommandDispatcher.UART_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
        CommandDispatcher.TX_CHARACTERISTIC = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
        CommandDispatcher.RX_CHARACTERISTIC = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    }
}
