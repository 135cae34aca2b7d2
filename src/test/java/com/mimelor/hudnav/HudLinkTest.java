/*
 * Drives MainActivity against a HudDevice installed into the application and an ActivationServer,
 * and checks what the screen shows, which commands reach the HUD and what the activation is asked.
 * setUp resets the singletons before the device is installed, marks privacy as agreed and traps
 * System.exit. tearDown undoes the trap, the default time zone and the server. The first test
 * mixes real time with looper steps until a dialog shows, while the others step only the looper's
 * fake clock.
 */
package com.mimelor.hudnav;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.utils.MyConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import standin.ActivationServer;
import standin.HudDevice;

import static com.mimelor.hudnav.CoreTestSupport.button;
import static com.mimelor.hudnav.CoreTestSupport.exitStatusOf;
import static com.mimelor.hudnav.CoreTestSupport.runUntil;
import static com.mimelor.hudnav.CoreTestSupport.showingDialog;
import static com.mimelor.hudnav.CoreTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's link to the HUD stand-in and the activation, refused by its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {
    private Application app;
    private HudDevice hud;
    private ActivationServer activation;
    /**
     * Default zone saved in setUp so that tearDown can restore it after a test changes it.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Reset first, so that the device and the activity build fresh singletons instead of ones
        // left over from an earlier test.
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        hud = HudDevice.install(app);
        // Privacy is already agreed, so launch goes straight to Bluetooth and not to the privacy
        // dialog.
        SPUtils.getInstance().put(MyConstants.PRIVACY_AGREE_KEY, true, true);
        activation = ActivationServer.start();
        zone = TimeZone.getDefault();
        // Set last, so that a System.exit from the app becomes an ExitException the tests can
        // catch.
        CoreTestSupport.trapExit();
    }

    @After
    public void tearDown() {
        CoreTestSupport.releaseExit();
        TimeZone.setDefault(zone);
        activation.stop();
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvBleStatus)).getText().toString();
    }

    @Test
    public void h402LinksAndTheRefusedActivationEndsTheApp() throws Exception {
        // Kolkata is UTC+05:30, which the 0x600F payload below must carry.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity main = launch();
        // The link and the activation run partly on worker threads, so runUntil alternates looper
        // steps with real sleeps until the refusal dialog shows or 20 s pass.
        runUntil(() -> showingDialog() != null);

        assertEquals(app.getString(R.string.bluetooth_connected), status(main));
        // Exactly these three commands must arrive, in this order and with nothing else.
        assertEquals(Arrays.asList(0x1001, 0x400E, 0x600F), hud.receivedCommandIds());
        assertArrayEquals(new byte[]{0x11}, hud.lastPayload(0x400E));
        // The bytes 0x01 and 0x4A read as 0x014A = 256 + 74 = 330, the minutes of the offset.
        assertArrayEquals(new byte[]{1, 0x01, 0x4A}, hud.lastPayload(0x600F));   // +05:30 = 330 minutes
        Map<String, String> asked = new LinkedHashMap<>();
        asked.put("SerialNumber", "AABBCCDDEE01");
        asked.put("DeviceName", "HUD");
        asked.put("MobilePhoneType", "ANDROID");
        // There is exactly one activation request, with its fields in this order, carrying the
        // HUD's serial number and name.
        assertEquals(Collections.singletonList(asked), activation.requests());
        assertEquals(Arrays.asList("Invalid Device", "[OK]"), texts(showingDialog()));
        // An empty value shows that the refused device was not stored as activated.
        assertEquals("", SPUtils.getInstance().getString("actived_address"));

        // OK on the refusal must call System.exit(0), which the trap turns into the status 0.
        assertEquals(0, exitStatusOf(() -> button(showingDialog(), "OK").performClick()));
    }

    @Test
    public void anotherModuleIsDroppedAndNotTriedAgain() {
        // A version string the app does not take as its HUD.
        hud.setVersion("HUD X100 V1.0");
        MainActivity main = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // rescans every 2 s

        // Only the first command went out, and no rescan during the 10 s sent it again.
        assertEquals(Collections.singletonList(0x1001), hud.receivedCommandIds());
        assertEquals(app.getString(R.string.bluetooth_disconnected), status(main));
        // A dropped device leads to no activation request and no dialog.
        assertTrue(activation.requests().isEmpty());
        assertNull(showingDialog());
    }

    @Test
    public void bluetoothOffThenTurnedOnRescansAfterThreeSecondsAndLinks() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the screen shows Bluetooth not open and its button asks the system
        // to enable it.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bluetooth_not_open), status(main));
        main.findViewById(R.id.btnBluetooth).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(adapter).setEnabled(true);
        // The app learns of the change through this broadcast, from turning on to on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // 2.9 s after the broadcast nothing has been sent yet, so the rescan waits longer than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(app.getString(R.string.bluetooth_disconnected), status(main));
        assertTrue(hud.receivedCommandIds().isEmpty());
        // Two more seconds, 4.9 s in all, pass the three-second mark, and the HUD links.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.bluetooth_connected), status(main));
    }
}
