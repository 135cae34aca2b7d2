/*
 * Holds app-wide static values: version and debug fields that other code reads and may assign,
 * storage paths, and preference key names.
 */
package com.mimelor.hudnav.utils;

import android.os.Environment;

import java.io.File;

/**
 * 常量管理类
 */

public class MyConstants {
    public static int APP_VERCODE;
    public static String APP_VERSION;
    public static String LOG_TAG_ERROR_ = "LOG_TAG_ERROR_";
    /**
     * Gates MyToastUtils.showDebugToast; while false, debug toasts are dropped.
     */
    public static boolean DEBUG = false;
    public static boolean debug = false;
    
    public static int obdProtocol = 0;

    //app名称、存储路径
    public final static String APP_NAME = "HUDNavi";//应用的主目录
    /**
     * Built once when the class loads, from the external storage root; the crash and log folders
     * below sit inside it.
     */
    public static final String HOME_DIR = Environment.getExternalStorageDirectory()
            + File.separator + APP_NAME;
    public static final String CRASH_DIR = HOME_DIR + File.separator + "crash";
    public static final String LOG_DIR = HOME_DIR + File.separator + "log";

    // sp列表
    // 隐私协议内容是否已经同意
    public static final String PRIVACY_AGREE_KEY = "PRIVACY_AGREE_KEY";
    // 上次初始化的国家
    public static final String LAST_INIT_COUNTRY_KEY = "LAST_INIT_COUNTRY_KEY";
    // 是否使用mapbox导航
    public static final String USE_MAPBOX_NAVI_SP_KEY = "USE_MAPBOX_NAVI_SP_KEY";
}
