package com.mimelor.hudnav.googlenav.service.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 检查无障碍服务
 */
public class AccessibilityServiceUtil {

    /**
     * True when accessibility is on and the service is among Settings.Secure's enabled
     * accessibility services.
     */
    public static boolean isSettingOpen(Class<?> service, Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName wanted = new ComponentName(context, service);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String name : splitter) {
            if (wanted.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the accessibility settings when the service is off.
     */
    public static void checkSetting(Context context, Class<?> service) {
        if (!isSettingOpen(service, context)) {
            jumpToSetting(context);
        }
    }

    /**
     * As a new task, since the service (not an activity) calls it too.
     */
    public static void jumpToSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
