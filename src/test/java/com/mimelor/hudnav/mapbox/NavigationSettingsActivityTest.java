/*
 * Checks that the Mapbox switch on the settings screen chooses which activity the main screen's
 * navigation button opens. The test clicks the button once with the default setting and expects
 * ExampleActivity. It then opens settings through the main screen's intent, turns the switch off,
 * and clicks the same button again, now expecting CustomAmapRouteActivity. The setting is
 * therefore read on each click, not when MainActivity is created.
 */
package com.mimelor.hudnav.mapbox;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.blankj.utilcode.util.SPUtils;
import com.mapbox.services.android.navigation.testapp.example.ui.ExampleActivity;
import com.mimelor.hudnav.MainActivity;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.nav.CustomAmapRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsActivityTest {

    @Test
    public void switchOffMakesNavOpenTheAmapRoutePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The privacy agreement is stored before MainActivity is built, and location permissions
        // are granted as well.
        SPUtils.getInstance().put("PRIVACY_AGREE_KEY", true, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Mapbox is on by default.
        assertEquals(ExampleActivity.class.getName(), clickAndGetStarted(main, R.id.btnNav).getComponent().getClassName());

        Intent settingsIntent = clickAndGetStarted(main, R.id.btnNavTest2);
        // The settings activity is built from the intent the main screen started, so it gets the
        // same extras as a real launch.
        NavigationSettingsActivity settings = Robolectric.buildActivity(NavigationSettingsActivity.class, settingsIntent).setup().get();
        Switch useMapbox = (Switch) settings.findViewById(R.id.switchUseMapbox);
        // The switch must start checked, which matches the default seen by the first click above.
        assertTrue(useMapbox.isChecked());
        useMapbox.performClick();
        assertFalse(useMapbox.isChecked());

        // The same MainActivity instance is reused, so the new target can only come from the
        // setting just changed.
        assertEquals(CustomAmapRouteActivity.class.getName(), clickAndGetStarted(main, R.id.btnNav).getComponent().getClassName());
    }

    private static Intent clickAndGetStarted(MainActivity main, int buttonId) {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of started activities, such as anything started when MainActivity was
        // set up. The intent returned below then belongs to this click only.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the screen started before
        }
        main.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
