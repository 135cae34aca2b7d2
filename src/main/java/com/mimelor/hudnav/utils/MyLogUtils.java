/*
 * Thin wrappers over Android's Log: error and verbose lines under a tag the caller gives, and a
 * throwable's full stack trace under the shared error tag. A private variant logs the current call
 * stack frame by frame, then a timestamped message.
 */
package com.mimelor.hudnav.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志打印类
 */

public class MyLogUtils {
    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }


    public static void logV(String tag, String msg) {
        Log.v(tag, msg);
    }


    public static void logError(Throwable e) {
        Log.e(MyConstants.LOG_TAG_ERROR_, Log.getStackTraceString(e));
    }


    /**
     * A new formatter is made on each call, so no formatter instance is shared between threads.
     */
    @SuppressLint("SimpleDateFormat")
    private static String date2String(Date date, String formatString) {
        return new SimpleDateFormat(formatString).format(date);
    }


    private static void logError(String msg) {
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // 开始打印堆栈信息
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                logE("tag", stackTrace[i] + "");
            }
        }
        // 打印当前时间
        String now = date2String(new Date(), "yyyy年MM月dd日 HH时mm分ss秒SSS");
        now += "\n";
        logE(MyConstants.LOG_TAG_ERROR_, now + msg);
    }
}
