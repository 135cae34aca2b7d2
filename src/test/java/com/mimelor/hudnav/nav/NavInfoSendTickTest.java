/*
 * Checks the timing of the periodic navigation send against a HUD device. A stored turn request is
 * sent on each tick, but a tick is skipped while an earlier frame is still waiting for its answer,
 * and skipped while the device manager is not connected. The device is told not to answer 0x400B,
 * so one frame keeps the queue busy until its 5 s timeout. The private bleStatus field is then
 * switched through reflection to show that sending stops while disconnected and starts again once
 * connected.
 */
package com.mimelor.hudnav.nav;

import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.nav.request.NavTurnInfoRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import standin.HudDevice;

import static com.mimelor.hudnav.nav.AmapRoutePageTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavInfoSendTickTest {

    @Test
    public void ticksAreSkippedWhileQueueBusyOrHudNotLinked() throws Exception {
        HudDevice hud = HudDevice.install(RuntimeEnvironment.getApplication());
        DeviceManager.getInstance().start();
        idle(Duration.ofSeconds(3));
        assertEquals(2, DeviceManager.getInstance().getBleStatus());

        hud.receivedFrames().clear();
        // With no answer to turn frames, every sent 0x400B frame waits until it times out.
        hud.answerNothing(0x400B);
        NavInfoSendUtil.setNavTurnInfoRequest(new NavTurnInfoRequest(100, 1));
        idle(Duration.ofSeconds(4)); // the unanswered turn keeps the queue busy (5 s timeout)
        // Four seconds in, still within the 5 s timeout, exactly one turn frame has gone out.
        assertEquals(1, Collections.frequency(hud.receivedCommandIds(), 0x400B));
        idle(Duration.ofSeconds(3));
        // At 7 s the first frame has timed out, and later ticks have sent more.
        assertTrue(Collections.frequency(hud.receivedCommandIds(), 0x400B) > 1);

        Field status = DeviceManager.class.getDeclaredField("bleStatus");
        status.setAccessible(true);
        // The status is changed directly in the field, so the test needs no real disconnect from
        // the device.
        status.setInt(DeviceManager.getInstance(), DeviceManager.BLE_DISCONNECTED);
        // Six seconds, longer than the 5 s timeout, let any frame sent before the switch time out
        // before the count is reset.
        idle(Duration.ofSeconds(6)); // let the last waiting turn time out
        hud.receivedFrames().clear();
        idle(Duration.ofSeconds(3));
        assertEquals(0, hud.receivedFrames().size());
        // After switching back to connected, turn frames must appear again within 2 s.
        status.setInt(DeviceManager.getInstance(), DeviceManager.BLE_CONNECTED);
        idle(Duration.ofSeconds(2));
        assertTrue(hud.receivedCommandIds().contains(0x400B));
        // The turn request was stored in static state, so it is cleared when the test ends.
        NavInfoSendUtil.stopAndClearStatus();
    }
}
