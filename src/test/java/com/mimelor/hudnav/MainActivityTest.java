/*
 * Exercises MainActivity with no HUD attached. It covers the privacy dialog and its three buttons,
 * the terms screen, the location and storage permission paths, the status text for each BLE
 * status, and the ways the app exits. Each test resets the singletons and traps System.exit in
 * setUp. launch idles the main looper after setup, so that posted work such as dialogs has run
 * before the checks. agreedBefore stores the privacy flag ahead of launch for tests that must get
 * past the dialog.
 */
package com.mimelor.hudnav;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.device.event.BLEStatusEvent;
import com.mimelor.hudnav.googlenav.service.notification.NavNotificationListenerService;
import com.mimelor.hudnav.location.MyLocationManager;
import com.mimelor.hudnav.setting.CheckTermsActivity;
import com.mimelor.hudnav.utils.MyConstants;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.mimelor.hudnav.CoreTestSupport.button;
import static com.mimelor.hudnav.CoreTestSupport.exitStatusOf;
import static com.mimelor.hudnav.CoreTestSupport.showingDialog;
import static com.mimelor.hudnav.CoreTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs without the HUD: privacy, permissions, status text, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        CoreTestSupport.trapExit();
    }

    @After
    public void tearDown() {
        CoreTestSupport.releaseExit();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void agreedBefore() {
        SPUtils.getInstance().put(MyConstants.PRIVACY_AGREE_KEY, true, true);
    }

    @Test
    public void firstLaunchAgreeStoresItAndGoesOnLaterLaunchSkipsIt() {
        // The listener counts as enabled in secure settings, and after Agree its component must
        // also be enabled in the package manager.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NavNotificationListenerService.class).flattenToString());
        // Bluetooth is off, so going on after agreement means asking to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Fine location is granted, because without it a location-denied dialog shows, as the
        // storage test checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch();
        Dialog privacy = showingDialog();
        assertEquals(Arrays.asList(app.getString(R.string.privacy_dialog_content), "[Cancel]", "[Terms]", "[Agree]"), texts(privacy));
        // Nothing is started for a result until the user agrees.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        button(privacy, "Agree").performClick();

        // Agree stores the flag, closes the dialog and then asks to enable Bluetooth with request
        // code 999.
        assertTrue(SPUtils.getInstance().getBoolean(MyConstants.PRIVACY_AGREE_KEY));
        assertFalse(privacy.isShowing());
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(999, enable.requestCode);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NavNotificationListenerService.class)));

        // A second launch finds the flag, shows no dialog and goes straight to the enable request.
        MainActivity later = launch();
        assertNull(showingDialog());
        assertEquals(999, shadowOf(later).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void termsOpensTheTermsScreenAndCancelEndsTheApp() {
        MainActivity main = launch();
        Dialog privacy = showingDialog();
        // Terms opens CheckTermsActivity and leaves the privacy dialog showing for later.
        button(privacy, "Terms").performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckTermsActivity.class.getName(), terms.getComponent().getClassName());

        CheckTermsActivity screen = Robolectric.buildActivity(CheckTermsActivity.class, terms).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tvTerms)).getText().toString().startsWith("HUD Navi privacy terms"));
        assertEquals(Arrays.asList("Terms"), texts(screen.findViewById(R.id.topbar)));
        // An empty text picks the first ImageButton in the top bar, and clicking it finishes the
        // screen.
        button(screen.findViewById(R.id.topbar), "").performClick();
        assertTrue(screen.isFinishing());

        // Cancel exits with status 0 and leaves the privacy flag unset.
        assertEquals(0, exitStatusOf(() -> button(privacy, "Cancel").performClick()));
        assertFalse(SPUtils.getInstance().getBoolean(MyConstants.PRIVACY_AGREE_KEY));
    }

    @Test
    public void grantedLocationStartsLocatingAndKeepsTheNewestFix() {
        agreedBefore();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        assertNull(showingDialog());   // a denied storage says nothing

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is newer (time 2000) but arrives before the network fix (time 1000), and the
        // manager must keep the GPS one, so arrival order alone does not decide.
        Location newer = fix(LocationManager.GPS_PROVIDER, 2000);
        shadowOf(lm).simulateLocation(newer);
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newer.getTime(), MyLocationManager.getInstance().getLastLocation().getTime());
        assertEquals(LocationManager.GPS_PROVIDER, MyLocationManager.getInstance().getLastLocation().getProvider());
    }

    /**
     * Fixed coordinates, so that only the provider and the time differ between fixes.
     */
    private static Location fix(String provider, long time) {
        Location l = new Location(provider);
        l.setLatitude(51.5);
        l.setLongitude(-0.12);
        l.setTime(time);
        return l;
    }

    @Test
    public void grantedStorageMakesTheDirsAndCapturesCrashes() throws Exception {
        agreedBefore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before launch, so the handler the app sets up has this one to pass crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            launch();
            // a denied fine location shows the denied dialog
            assertEquals(Arrays.asList(app.getString(R.string.message_location_permission_denied), "[OK]"), texts(showingDialog()));
            // With storage granted, the log directory exists after launch.
            assertTrue(new File(MyConstants.LOG_DIR).isDirectory());

            RuntimeException crash = new RuntimeException("boom");
            // Calls the app's handler directly, so the crash is handled without ending the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            File[] reports = new File(MyConstants.CRASH_DIR).listFiles();
            // There is exactly one report file, it holds the exception's class and message, and
            // the same exception is passed on once.
            assertEquals(1, reports.length);
            assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("java.lang.RuntimeException: boom"));
            assertEquals(Arrays.asList(crash), passedOn);
        } finally {
            // Restored whatever happens, so that later tests see the original handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void statusTextFollowsEachBleStatus() throws Exception {
        agreedBefore();
        MainActivity main = launch();
        TextView status = (TextView) main.findViewById(R.id.tvBleStatus);
        DeviceManager manager = DeviceManager.getInstance();
        // bleStatus is private, so it is set by reflection to the same code the event carries.
        Field bleStatus = DeviceManager.class.getDeclaredField("bleStatus");
        bleStatus.setAccessible(true);
        // Paired by index: 2 is connected, 3 disconnected, 1 connect failed and -1 not open.
        int[] codes = {2, 3, 1, -1};
        int[] texts = {R.string.bluetooth_connected, R.string.bluetooth_disconnected, R.string.bluetooth_connect_fail, R.string.bluetooth_not_open};
        for (int i = 0; i < codes.length; i++) {
            bleStatus.setInt(manager, codes[i]);
            BLEStatusEvent event = new BLEStatusEvent();
            event.status = codes[i];
            EventBus.getDefault().post(event);
            // Idles the main looper so that any work posted to it has run before the text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(texts[i]), status.getText().toString());
        }

        // a destroyed screen takes no more events
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // After destroy, the activity is no longer registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void exitButtonAndBackKeyEndTheApp() {
        agreedBefore();
        final MainActivity main = launch();
        // The top bar holds the Exit button, then the title.
        assertEquals(Arrays.asList("[Exit]", "HUD Navigation"), texts(main.findViewById(R.id.topbar)));
        assertEquals(0, exitStatusOf(() -> button(main.findViewById(R.id.topbar), "Exit").performClick()));
        // Exit finishes the activity as well as calling System.exit(0).
        assertTrue(main.isFinishing());
        // A single Back key down also exits with status 0.
        assertEquals(0, exitStatusOf(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }
}
