/*
 * Checks the rules in AmapNavInfoBleSendUtil that turn navigation-engine data into HUD requests,
 * reading what it stores in NavInfoSendUtil's private static fields through reflection. The turn
 * test checks the icon-type mapping table, and that an icon mapping to 0 clears the stored turn
 * request but still stores a speed request. The camera test builds the camera request payload and
 * checks it: a count byte, then 7 bytes per camera. It also checks that unmapped camera types are
 * skipped, that at most 10 entries are kept, and that an empty result or null input clears the
 * stored request.
 */
package com.mimelor.hudnav.nav;

import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.NaviInfo;
import com.mimelor.ble.BLECommand;
import com.mimelor.hudnav.nav.request.NavCameraInfoRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AmapNavRulesTest {

    @Test
    public void iconTypesMapToHudTurnsAndUnmappedClearsTheTurn() throws Exception {
        // Each row is {engine icon type, expected HUD turn id}. Icon types 0, 1 and 15 map to 0.
        int[][] table = {{9, 1}, {20, 1}, {35, 1}, {2, 7}, {3, 3}, {4, 28678}, {5, 20482}, {6, 8},
                {7, 4}, {8, 9}, {16, 12}, {0, 0}, {1, 0}, {15, 0}};
        for (int[] row : table) {
            assertEquals("icon " + row[0], row[1], AmapNavInfoBleSendUtil.vTurnTypeIDFromNaviInfo(naviInfo(row[0])));
        }
        AmapNavInfoBleSendUtil.sendTurnInfo(naviInfo(2));
        assertNotNull(stored("navTurnInfoRequestToSend"));
        // Icon 1 maps to 0, which drops the turn request stored by the previous call, while the
        // speed request is still set.
        AmapNavInfoBleSendUtil.sendTurnInfo(naviInfo(1));
        assertNull(stored("navTurnInfoRequestToSend"));
        assertNotNull(stored("navCarSpeedInfoRequest"));
    }

    @Test
    public void camerasAreMappedSkippedAndCappedAtTen() throws Exception {
        // Thirteen cameras with types 0 to 9 followed by 0, 1, 2, each with speed 60 and distance
        // 100 + index.
        int[] types = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2};
        AMapNaviCameraInfo[] cameras = new AMapNaviCameraInfo[types.length];
        for (int i = 0; i < types.length; i++) {
            cameras[i] = new AMapNaviCameraInfo();
            cameras[i].setCameraType(types[i]);
            cameras[i].setCameraSpeed(60);
            cameras[i].setCameraDistance(100 + i);
        }
        AmapNavInfoBleSendUtil.sendCameraInfo(cameras);
        byte[] payload = cameraPayload();
        // Type 7 is skipped, leaving 12 mapped cameras. Only the first 10 are kept, giving 1 count
        // byte plus 10 × 7 bytes = 71.
        assertEquals(1 + 10 * 7, payload.length);
        assertEquals(10, payload[0]);
        byte[] ids = new byte[10];
        for (int i = 0; i < 10; i++) ids[i] = payload[1 + i * 7];
        // Kept types 0,1,2,3,4,5,6,8,9,0 map to ids 1,9,4,3,7,8,6,2,5,1. The last two cameras
        // (types 1 and 2) fall past the cap.
        assertArrayEquals(new byte[]{1, 9, 4, 3, 7, 8, 6, 2, 5, 1}, ids);
        // Bytes 8 to 14 are the second entry (camera index 1): id 9, speed 60 as two bytes,
        // distance 101 as four bytes.
        assertArrayEquals(new byte[]{9, 0, 60, 0, 0, 0, 101}, java.util.Arrays.copyOfRange(payload, 8, 15));

        // A list whose only camera is skipped leaves nothing to send, so no request is stored.
        AmapNavInfoBleSendUtil.sendCameraInfo(new AMapNaviCameraInfo[]{cameras[7]}); // type 7 only
        assertNull(stored("navCameraInfoRequestToSend"));
        AmapNavInfoBleSendUtil.sendCameraInfo(cameras);
        // A non-empty list is stored first, then null is passed, so this checks that null also
        // clears it.
        AmapNavInfoBleSendUtil.sendCameraInfo(null);
        assertNull(stored("navCameraInfoRequestToSend"));
    }

    private static NaviInfo naviInfo(int iconType) {
        NaviInfo info = new NaviInfo();
        info.setIconType(iconType);
        // A distance of 100 is set, and only the icon type differs between calls.
        info.setCurStepRetainDistance(100);
        return info;
    }

    private static Object stored(String field) throws Exception {
        Field f = NavInfoSendUtil.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static byte[] cameraPayload() throws Exception {
        NavCameraInfoRequest request = (NavCameraInfoRequest) stored("navCameraInfoRequestToSend");
        Method m = NavCameraInfoRequest.class.getDeclaredMethod("getCommandProtected", BLECommand.class);
        m.setAccessible(true);
        // getCommandProtected is private to this test, so it is called through reflection with a
        // null argument. The command id must be 0x400D before its payload is returned.
        BLECommand command = (BLECommand) m.invoke(request, (Object) null);
        assertEquals(0x400D, command.getCommandID());
        return command.getPayloadBytes();
    }
}
