/*
 * Shows one toast at a time from the application context. Each show call cancels the toast held in
 * the shared static field before making and storing the new one, then logs the text with the
 * calling class name. Debug toasts appear only while MyConstants.DEBUG is true.
 */
package com.mimelor.hudnav.utils;

import android.util.Log;
import android.widget.Toast;

import com.mimelor.hudnav.MyApplication;

/**
 * Toast打印类
 */

public class MyToastUtils {

    /**
     * Last toast shown, kept so the next call can cancel it; null until the first show.
     */
    private static Toast mToast;


    /**
     * 消除toast提示
     */
    public static void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }


    /**
     * 长Toast
     */
    public static void showToastLong(String text) {
        dismissToast();
        mToast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_LONG);
        mToast.show();
        // Reads the class name at stack index 3, which is logged as the caller.
        String pname = Thread.currentThread().getStackTrace()[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), text + "     _______called by " + pname);
    }


    /**
     * 短Toast
     */
    public static void showToastShort(String text) {
        dismissToast();
        mToast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        mToast.show();
        String pname = Thread.currentThread().getStackTrace()[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), text + "     _______called by " + pname);
    }


    /**
     * 调试toast
     */
    public static void showDebugToast(String text) {
        if(!MyConstants.DEBUG){
            return;
        }
        dismissToast();
        mToast = Toast.makeText(MyApplication.getInstance(), "debug: " + text, Toast.LENGTH_LONG);
        mToast.show();
        String pname = Thread.currentThread().getStackTrace()[3].getClassName();
        Log.v(MyToastUtils.class.getSimpleName(), text + "     _______called by " + pname);
    }
}
