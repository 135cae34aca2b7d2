// Stand-in for utilcode's com.blankj.utilcode.util.LogUtils (not usable here, see README): vTag only.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void vTag(String tag, Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(content);
        }
        Log.v(tag, sb.toString());
    }
}
