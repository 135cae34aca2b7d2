/*
 * Runs CustomNavActivity through the emulator route between two points about 1112 m apart, due
 * north, with a HUD device connected. It parses each recorded 0x400B frame: the command id is at
 * bytes 7–8, the turn id at bytes 9–10, and a four-byte big-endian distance at bytes 11–14. It
 * then checks that the distances fall step by step. It also checks the last speed payload and that
 * a PNG named after the first distance was written under MyConstants.HOME_DIR.
 */
package com.mimelor.hudnav.nav;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.utils.MyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.HudDevice;

import static com.mimelor.hudnav.nav.AmapRoutePageTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomNavActivityTest {

    @Test
    public void emulatorNavigationSendsFallingTurnDistances() {
        Application app = RuntimeEnvironment.getApplication();
        HudDevice hud = HudDevice.install(app);
        // The device manager is started directly, and 2 s of idle brings it to status 2 before
        // navigation.
        DeviceManager.getInstance().start();
        idle(Duration.ofSeconds(2));
        assertEquals(2, DeviceManager.getInstance().getBleStatus());

        // about 1112 m due north
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CustomNavActivity.startNav(caller, new Poi("A", new LatLng(31.2304, 121.4737), "a"),
                new Poi("B", new LatLng(31.2404, 121.4737), "b"));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Robolectric.buildActivity(CustomNavActivity.class, intent).setup();
        // Frames from the connection phase are cleared, so only navigation frames are parsed.
        hud.receivedFrames().clear();
        idle(Duration.ofSeconds(5));

        List<Integer> distances = new ArrayList<>();
        for (byte[] f : hud.receivedFrames()) {
            if (((f[7] & 0xFF) << 8 | (f[8] & 0xFF)) == 0x400B) {
                assertEquals(1, (f[9] & 0xFF) << 8 | (f[10] & 0xFF)); // straight on
                int d = (f[11] & 0xFF) << 24 | (f[12] & 0xFF) << 16 | (f[13] & 0xFF) << 8 | (f[14] & 0xFF);
                // Several frames in a row can repeat the same distance. Only changes are kept, so
                // the strict decrease below compares distinct values.
                if (distances.isEmpty() || distances.get(distances.size() - 1) != d) distances.add(d);
            }
        }
        // Five seconds of emulation must give at least three distinct distances, with each one
        // below the one before.
        assertTrue(distances.toString(), distances.size() >= 3);
        for (int i = 1; i < distances.size(); i++) {
            assertTrue(distances.toString(), distances.get(i) < distances.get(i - 1));
        }
        // The last speed frame carries 0, 120.
        assertArrayEquals(new byte[]{0, 120}, AmapRoutePageTest.payload(hud, 0x400C, 2));
        // The file name uses the first recorded distance, so it is tied to the first turn frame
        // sent.
        File png = new File(MyConstants.HOME_DIR, "navi_9_" + distances.get(0) + ".png");
        assertTrue(png.getPath(), png.length() > 0);
    }
}
