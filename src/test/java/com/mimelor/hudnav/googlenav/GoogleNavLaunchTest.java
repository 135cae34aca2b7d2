/*
 * Checks the Google navigation button. When neither the notification listener nor the
 * accessibility service is enabled, the button opens PermissionRequestActivity. Once both are
 * enabled in secure settings, the same button starts the Maps launcher activity. A Maps package is
 * registered in the shadow package manager so that its launch activity can be resolved. countTexts
 * walks the view tree recursively and counts the TextViews whose text equals the given string
 * exactly.
 */
package com.mimelor.hudnav.googlenav;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.MainActivity;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.googlenav.service.accessibility.NavAccessibilityService;
import com.mimelor.hudnav.googlenav.service.notification.NavNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleNavLaunchTest {
    private static final String MAPS = "com.google.android.apps.maps";

    @Test
    public void googleNavAsksForBothPermissionsThenLaunchesMaps() {
        Application app = RuntimeEnvironment.getApplication();
        // Privacy is agreed, so launch is not held at the privacy dialog.
        SPUtils.getInstance().put("PRIVACY_AGREE_KEY", true, true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName mapsMain = new ComponentName(MAPS, MAPS + ".MapsActivity");
        pm.addActivityIfNotPresent(mapsMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes this the activity that the Maps launch intent resolves
        // to.
        pm.addIntentFilterForActivity(mapsMain, launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnGoogleNav).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), next.getComponent().getClassName());
        PermissionRequestActivity page = Robolectric.buildActivity(PermissionRequestActivity.class, next).setup().get();
        // Two prompts, one for each permission still missing.
        assertEquals(2, countTexts(page.getWindow().getDecorView(), app.getString(R.string.click_to_gain_permission)));

        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                new ComponentName(app, NavNotificationListenerService.class).flattenToString());
        // Accessibility is turned on with the app's service in the enabled list, while the
        // listener line above covers the other permission.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, NavAccessibilityService.class).flattenToString());
        main.findViewById(R.id.btnGoogleNav).performClick();
        // With both enabled, the same click launches Maps directly.
        assertEquals(mapsMain, shadowOf(app).getNextStartedActivity().getComponent());
    }

    private static int countTexts(View view, String text) {
        int count = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }
}
