/*
 * Listens to posted notifications and, for the one package named in the check only, rebroadcasts
 * their content inside this app as a NAV_NOTIFICATION intent. A notification with a custom
 * RemoteViews is forwarded as that view. Otherwise its title, text and large icon are read from
 * the extras and sent as separate extras. Both kinds of broadcast are addressed to this app's own
 * package.
 */
package com.mimelor.hudnav.googlenav.service.notification;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class NavNotificationListenerService extends NotificationListenerService {
    public final static String NAV_NOTIFICATION = "com.android.broadcasttest.navnotification";
    // The signature permission that the receiver asks of senders, so other apps cannot send it.
    public final static String NAV_NOTIFICATION_PERMISSION = "com.mimelor.hudnav.permission.NAV_NOTIFICATION";
    private static final String TAG = NavNotificationListenerService.class.getCanonicalName();


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        // Notifications from any other package are dropped before any other work is done.
        String packageName = sbn.getPackageName();
        if(!TextUtils.equals(packageName, "com.google.android.apps.maps")){
            return;
        }

        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;

        // The custom view takes priority: when it is present the extras are never read, so a
        // receiver gets either a remoteViews extra or the title, content and icon extras, never
        // both.
        RemoteViews contentView = notification.contentView;
        if (contentView != null) {//对于Remote的处理
            Intent aNotificationIntent = new Intent(NAV_NOTIFICATION);
            // setPackage limits delivery to receivers inside this app.
            aNotificationIntent.setPackage(getPackageName());
            aNotificationIntent.putExtra("remoteViews", contentView);
            sendBroadcast(aNotificationIntent);
        } else {
            // If the notification has no custom view and no extras, nothing is broadcast.
            if (extras != null) {
                // Missing keys give empty strings; styled texts give their plain text. The icon
                // extra may be null; from API 23 on it comes as an Icon, whose bitmap is taken.
                String title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
                String content = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
                Object largeIcon = extras.get(Notification.EXTRA_LARGE_ICON);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && largeIcon instanceof Icon) {
                    largeIcon = ((BitmapDrawable) ((Icon) largeIcon).loadDrawable(this)).getBitmap();
                }
                // A null icon extra passes through the cast as null, so the icon extra of the
                // broadcast is then null.
                Bitmap logoBitmap = (Bitmap) largeIcon;
                Intent aNotificationIntent = new Intent(NAV_NOTIFICATION);
                aNotificationIntent.setPackage(getPackageName());
                aNotificationIntent.putExtra("title", title);
                aNotificationIntent.putExtra("content", content);
                aNotificationIntent.putExtra("icon", logoBitmap);
                sendBroadcast(aNotificationIntent);
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }


}
