/*
 * Static helpers for the notification listener grant. They check whether this app's package is
 * among the enabled listeners, open the system listener settings, and disable then re-enable the
 * listener component once per process. checkNotification ties them together: it sends the user to
 * settings when access is missing, toggles the component when it is granted, and returns whether
 * access was granted.
 */
package com.mimelor.hudnav.googlenav.service.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Set;

/**
 * 检查通知辅助服务
 */

public class NotificationServiceUtil {

    // Whether the listener service has already been toggled once.
    static boolean serviceToggled = false;

    public static boolean checkNotification(Context context) {
        if (!isNotificationListenerEnabled(context)) {
            openNotificationListenSettings(context);
            return false;
        } else {
            toggleNotificationListenerService(context);
            return true;
        }
    }

    /**
     * Matches by package name, so any enabled listener belonging to this app counts, not one
     * particular service class.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        // Check whether this app is among the enabled notification listeners.
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Any exception from startActivity, such as no activity handling the action, is caught and
     * only printed, so the method returns normally either way.
     */
    public static void openNotificationListenSettings(Context context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 仅执行一次：先禁用再启用监听服务组件，使其重新绑定
    * */
    public static void toggleNotificationListenerService(Context context) {
        // The static flag lasts only as long as the process, so after a restart the toggle runs
        // again on the next granted check. Because the flag is set before the two calls, later
        // calls still skip even if those calls throw.
        if (serviceToggled) {
            return;
        }
        serviceToggled = true;
        PackageManager pm = context.getPackageManager();
        // Disabling and then re-enabling with DONT_KILL_APP flips the component's state without
        // killing the app process.
        pm.setComponentEnabledSetting(new ComponentName(context, NavNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NavNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


}
