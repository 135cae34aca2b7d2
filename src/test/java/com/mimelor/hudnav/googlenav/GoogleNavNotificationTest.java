/*
 * Posts notifications to NavNotificationListenerService and checks the 0x400B payload the HUD
 * receives, as a Maps notification's title and icon become a distance and a turn. A HudDevice is
 * installed and DeviceManager started, and 2 s of looper time bring the link to status 2 before
 * any notification is posted. Titles in metres, in miles and with a styled span are tried in turn,
 * then a custom contentView. The first handled notification also starts ForegroundService. Once
 * notifications stop, ForegroundService is stopped and no further frames arrive.
 */
package com.mimelor.hudnav.googlenav;

import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.mimelor.hudnav.R;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.googlenav.service.notification.NavNotificationListenerService;
import com.mimelor.hudnav.nav.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.HudDevice;

import static com.mimelor.hudnav.nav.AmapRoutePageTest.idle;
import static com.mimelor.hudnav.nav.AmapRoutePageTest.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// instrumented so that NavInfoSendUtil's System.currentTimeMillis follows the looper clock
@Config(instrumentedPackages = "com.mimelor.hudnav.nav")
@RunWith(RobolectricTestRunner.class)
public class GoogleNavNotificationTest {
    private static final String MAPS = "com.google.android.apps.maps";

    @Test
    public void mapsNotificationsReachHudAsTurnsUntilTheyStop() {
        Application app = RuntimeEnvironment.getApplication();
        HudDevice hud = HudDevice.install(app);
        DeviceManager.getInstance().start();
        idle(Duration.ofSeconds(2));
        // Status 2 is the code that MainActivityTest maps to the connected text.
        assertEquals(2, DeviceManager.getInstance().getBleStatus());
        // The handler instance is created before any notification is posted.
        GoogleNaviInfoHandler.getInstance();
        NavNotificationListenerService service =
                Robolectric.buildService(NavNotificationListenerService.class).create().get();
        Bitmap left = BitmapFactory.decodeResource(app.getResources(), R.mipmap.da_turn_left_0007);

        service.onNotificationPosted(posted("com.example.other", titled("300 m", left)));
        idle(Duration.ofSeconds(1));
        // A notification from another package produces no 0x400B payload.
        assertNull(hud.lastPayload(0x400B));

        service.onNotificationPosted(posted(MAPS, titled("300 m", left)));
        idle(Duration.ofSeconds(1));
        // The last two bytes give the distance, 0x01 0x2C = 256 + 44 = 300 m, and the second byte
        // is 7, matching the icon da_turn_left_0007.
        assertArrayEquals(new byte[]{0, 7, 0, 0, 1, 44}, payload(hud, 0x400B, 6));
        // The first handled notification also starts ForegroundService.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        service.onNotificationPosted(posted(MAPS, titled("1.2 mi", left)));
        idle(Duration.ofSeconds(1));
        // 1.2 mi becomes 1931 m: 7 × 256 + 0x8B (139) = 1931.
        assertArrayEquals(new byte[]{0, 7, 0, 0, 7, (byte) 0x8B}, payload(hud, 0x400B, 6)); // 1931 m

        SpannableString bold = new SpannableString("800 m");
        // Only the digits are bold, and the spanned title still parses to 800 m: 3 × 256 + 0x20 =
        // 800.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        service.onNotificationPosted(posted(MAPS, titled(bold, left)));
        idle(Duration.ofSeconds(1));
        assertArrayEquals(new byte[]{0, 7, 0, 0, 3, 0x20}, payload(hud, 0x400B, 6));

        Notification custom = new Notification();
        // The custom contentView gives the distance from its text view and the turn from its image
        // view.
        custom.contentView = new RemoteViews(app.getPackageName(), android.R.layout.activity_list_item);
        custom.contentView.setTextViewText(android.R.id.text1, "500 m");
        custom.contentView.setImageViewBitmap(android.R.id.icon,
                BitmapFactory.decodeResource(app.getResources(), R.mipmap.da_turn_right_0003));
        service.onNotificationPosted(posted(MAPS, custom));
        idle(Duration.ofSeconds(1));
        // 500 m is 0x01F4, and the icon da_turn_right_0003 gives the turn byte 3.
        assertArrayEquals(new byte[]{0, 3, 0, 0, 1, (byte) 0xF4}, payload(hud, 0x400B, 6));

        // a custom layout without an image gives no turn
        custom.contentView = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
        custom.contentView.setTextViewText(android.R.id.text1, "700 m");
        service.onNotificationPosted(posted(MAPS, custom));
        idle(Duration.ofSeconds(1));
        // The last 0x400B payload is still the 500 m right turn.
        assertArrayEquals(new byte[]{0, 3, 0, 0, 1, (byte) 0xF4}, payload(hud, 0x400B, 6));

        // Eleven quiet seconds are enough for ForegroundService to be stopped.
        idle(Duration.ofSeconds(11));
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        int sent = hud.receivedFrames().size();
        idle(Duration.ofSeconds(3));
        // No frames of any kind arrive in the next 3 s.
        assertEquals(sent, hud.receivedFrames().size());
    }

    // as the system hands it to a listener that targets 23 or more: the large icon is an Icon
    private static Notification titled(CharSequence title, Bitmap icon) {
        return new Notification.Builder(RuntimeEnvironment.getApplication())
                .setContentTitle(title).setLargeIcon(icon).build();
    }

    private static StatusBarNotification posted(String pkg, Notification n) {
        // pkg serves as both package and op package, with id 1, no tag and the current user,
        // posted now.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }
}
