/*
 * Checks three rules of the Google navigation parsing: how notification titles become metres, that
 * every turn icon has a distinct fingerprint, and when the accessibility service flags the
 * navigation page. GoogleNavInfoParseUtils parses the titles. ImageHelper fingerprints each
 * da_turn_ mipmap, found by reflection on R.mipmap. The service test gives the window a root with
 * one child and reads the private inNavPage field by reflection after each content-changed event.
 */
package com.mimelor.hudnav.googlenav;

import android.accessibilityservice.AccessibilityService;
import android.graphics.BitmapFactory;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mimelor.hudnav.googlenav.service.accessibility.NavAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleNavRulesTest {

    @Test
    public void titleUnitsMatchOnlyWhole() {
        // A mile is about 1609.3 m, so 1.2 mi gives 1931.2 and 0.5 mi gives 804.7; a foot is
        // 0.3048 m, so 500 ft gives 152.4; a yard is 0.9144 m, so 100 yd gives 91.44.
        assertEquals(1931.2f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("1.2 mi"), 0.1f);
        assertEquals(804.7f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("0.5 miles"), 0.1f);
        // A no-break space between the number and the unit is accepted.
        assertEquals(300f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("300\u00a0m"), 0.01f);
        assertEquals(250f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("250 meters"), 0.01f);
        assertEquals(2000f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("2 km"), 0.01f);
        assertEquals(152.4f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("500 ft"), 0.01f);
        assertEquals(91.44f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("100 yd"), 0.01f);
        // The Chinese kilometre unit written without a space also counts, so 1.5 gives 1500.
        assertEquals(1500f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("1.5公里"), 0.01f);
        // A title with no distance gives -1.
        assertEquals(-1f, GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle("Head north"), 0f);
    }

    @Test
    public void everyTurnIconHasItsOwnFingerprint() throws Exception {
        Set<String> fingerprints = new HashSet<>();
        Field[] ids = com.mimelor.hudnav.R.mipmap.class.getFields();
        for (Field id : ids) {
            if (!id.getName().startsWith("da_turn_")) continue;
            String fp = ImageHelper.produceFingerPrint(
                    BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id.getInt(null)));
            // Every fingerprint is 64 characters long, and a failed add names the icon whose
            // fingerprint repeats.
            assertEquals(64, fp.length());
            assertTrue(id.getName(), fingerprints.add(fp));
        }
        // 36 da_turn_ icons in all.
        assertEquals(36, fingerprints.size());
        // 0110 and 1100 differ at the first and third characters, so the distance is 2.
        assertEquals(2, ImageHelper.hammingDistance("0110", "1100"));
    }

    @Test
    public void accessibilityServiceMarksNavPageOnMarkerText() throws Exception {
        NavAccessibilityService service = Robolectric.buildService(NavAccessibilityService.class).create().get();
        Field inNavPage = NavAccessibilityService.class.getDeclaredField("inNavPage");
        inNavPage.setAccessible(true);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo child = AccessibilityNodeInfo.obtain();
        child.setText("沿路线搜索");
        shadowOf(root).addChild(child);
        // The Robolectric shadow supplies the active window root that the service reads.
        shadowOf((AccessibilityService) service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        // The Chinese marker text puts the service in the navigation page.
        assertTrue(inNavPage.getBoolean(service));

        child.setText("Search along route");
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        // The same node with English text clears the flag again.
        assertFalse(inNavPage.getBoolean(service));
    }
}
