// Stand-in for utilcode's com.blankj.utilcode.util.ActivityUtils (not usable here, see README):
// finishes every live activity, as tracked by Utils.
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void finishAllActivities() {
        List<Activity> live = new ArrayList<>(Utils.ACTIVITIES);
        for (int i = live.size() - 1; i >= 0; i--) {
            live.get(i).finish();
        }
    }
}
