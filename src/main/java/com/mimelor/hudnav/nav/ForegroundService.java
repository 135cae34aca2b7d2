/*
 * Keeps the app in the foreground while navigation data is being sent, by posting a low-priority
 * silent notification as soon as the service is created. NavInfoSendUtil starts it when its send
 * loop begins and stops it when the loop is cleared. Removing the app's task also stops it.
 * Tapping the notification opens CustomAmapRouteActivity. The binder carries no methods, so
 * binding only holds a connection.
 */
package com.mimelor.hudnav.nav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.mimelor.hudnav.MyApplication;
import com.mimelor.hudnav.R;

/**
 * 在需要前台服务的位置
 * startService(new Intent(getApplicationContext(), ForegroundService.class));
 * <p>
 * 如果不需要可以停止服务,清空通知
 * stopService(new Intent(getApplicationContext(), ForegroundService.class));
 */
public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();

    private MyBinder binder = new MyBinder();
    private Handler handler = new Handler(Looper.getMainLooper());

    public class MyBinder extends Binder {

    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        // startForeground happens inside init during onCreate, before any start command is
        // handled.
        init();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // Returns the default restart mode of the base Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Passing true removes the notification along with foreground status.
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away stops the service, which runs onDestroy and removes the
        // notification.
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), ForegroundService.class));
    }

    private void init() {
        Notification.Builder builder = new Notification.Builder(MyApplication.getInstance());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name)+" "+getString(R.string.navigating_for_you));

        Intent notificationIntent = new Intent(MyApplication.getInstance(), CustomAmapRouteActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time the
        // service is created.
        PendingIntent intent = PendingIntent.getActivity(MyApplication.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        // From Android 8 the notification needs a channel, so silence is set on the channel there
        // and on the builder for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.foreground_notification_service);
            String description = getString(R.string.foreground_notification_service_keep_navi_running);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel with an id that already exists updates it instead of adding a
            // second channel, so repeated onCreate calls keep one channel.
            NotificationChannel channel = new NotificationChannel("com.mimelor.hudnavi", name, importance);
            channel.setDescription(description);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null,null);
            NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }else{
            builder.setSound(null);
            builder.setVibrate(null);
            builder.setLights(0,0,0);
        }

        // Because the id is fixed, a restarted service posts into the same notification slot.
        startForeground(110,builder.build()); //建议使用非零值.
    }
}
