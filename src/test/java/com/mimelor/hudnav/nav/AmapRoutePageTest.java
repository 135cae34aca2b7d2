/*
 * Runs the AMap route page against a recorded HUD device and follows navigation data from the
 * engine callback to the HUD frames. MainActivity opens the route page, a dialog button registers
 * AmapNavListenHandler with AMapNavi, and calls made on that handler lead to turn (0x400B), speed
 * (0x400C) and camera (0x400D) frames on the device. The test also checks that a foreground
 * service starts. Destroying the page must unregister the handler, stop the service, and end the
 * periodic sending after one tick that was already queued. Everything is timed with the
 * Robolectric main looper through idle.
 */
package com.mimelor.hudnav.nav;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.NaviInfo;
import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.MainActivity;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import standin.HudDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmapRoutePageTest {
    /**
     * Locale.setDefault is JVM-wide, so the starting default is kept and restored after each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void routePageStartSendsNavInfoToHudUntilLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HudDevice hud = HudDevice.install(app);
        SPUtils.getInstance().put("PRIVACY_AGREE_KEY", true, true);
        // The default locale is set to Locale.CHINA before MainActivity is built.
        Locale.setDefault(Locale.CHINA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        // Two seconds of looper time let the device manager reach status 2 before navigation
        // starts.
        assertEquals(2, DeviceManager.getInstance().getBleStatus());

        main.findViewById(R.id.btnNav).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomAmapRouteActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<CustomAmapRouteActivity> route =
                Robolectric.buildActivity(CustomAmapRouteActivity.class, page).setup();
        // Clicking the dialog's android.R.id.button1 is what registers the handler in AMapNavi's
        // listener list.
        route.get().findViewById(android.R.id.button1).performClick();
        idle(Duration.ZERO);
        assertTrue(listeners().contains(AmapNavListenHandler.getInstance()));

        // the engine's part: a left turn 250 m ahead at 60 km/h
        hud.receivedFrames().clear();
        NaviInfo info = new NaviInfo();
        info.setIconType(2);
        info.setCurStepRetainDistance(250);
        info.setCurrentSpeed(60);
        AmapNavListenHandler.getInstance().onNaviInfoUpdate(info);
        idle(Duration.ofMillis(1000));
        // Icon 2 maps to turn id 7, so the payload is 0,7 followed by 250 as a four-byte
        // big-endian value.
        assertArrayEquals(new byte[]{0, 7, 0, 0, 0, (byte) 250}, payload(hud, 0x400B, 6));
        // The speed of 60 arrives as two bytes: 0, 60.
        assertArrayEquals(new byte[]{0, 60}, payload(hud, 0x400C, 2));
        assertTrue(hud.receivedCommandIds().contains(0x400D));
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AMapNaviCameraInfo camera = new AMapNaviCameraInfo();
        camera.setCameraType(0);
        camera.setCameraSpeed(80);
        camera.setCameraDistance(300);
        AmapNavListenHandler.getInstance().updateCameraInfo(new AMapNaviCameraInfo[]{camera});
        idle(Duration.ofMillis(1000));
        // One camera: count 1, id 1 (for type 0), speed 80 as 0,80, and distance 300 as 0,0,1,44
        // (1 × 256 + 44).
        assertArrayEquals(new byte[]{1, 1, 0, 80, 0, 0, 1, 44}, payload(hud, 0x400D, 8));

        // Pause, stop, finish, then destroy. Only after destroy must the handler be gone and the
        // foreground service stopped.
        route.pause().stop().get().finish();
        route.destroy();
        assertFalse(listeners().contains(AmapNavListenHandler.getInstance()));
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle(Duration.ofMillis(1000)); // a tick already posted still runs once
        // Frames sent up to this point are counted. Three more seconds of idle must add none.
        int sent = hud.receivedFrames().size();
        idle(Duration.ofSeconds(3));
        assertEquals(sent, hud.receivedFrames().size());
    }

    /**
     * Takes the last payload recorded for a command id and returns its first length bytes. It
     * fails with the id in hex if there is no such frame or it is too short.
     */
    public static byte[] payload(HudDevice hud, int id, int length) {
        byte[] p = hud.lastPayload(id);
        assertTrue("no frame " + Integer.toHexString(id), p != null && p.length >= length);
        byte[] head = new byte[length];
        System.arraycopy(p, 0, head, 0, length);
        return head;
    }

    @SuppressWarnings("unchecked")
    static List<Object> listeners() throws Exception {
        // listeners is a private field of AMapNavi, read from the instance for the test
        // application.
        Field f = AMapNavi.class.getDeclaredField("listeners");
        f.setAccessible(true);
        return (List<Object>) f.get(AMapNavi.getInstance(RuntimeEnvironment.getApplication()));
    }

    public static void idle(Duration d) {
        // Advances the main looper's clock by d and runs everything that falls due. Zero runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
