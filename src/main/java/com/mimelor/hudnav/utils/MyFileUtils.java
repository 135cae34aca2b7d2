package com.mimelor.hudnav.utils;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public class MyFileUtils {
    public static void initDirs() {
        new File(MyConstants.HOME_DIR).mkdirs();
        new File(MyConstants.CRASH_DIR).mkdirs();
        new File(MyConstants.LOG_DIR).mkdirs();
    }
}
