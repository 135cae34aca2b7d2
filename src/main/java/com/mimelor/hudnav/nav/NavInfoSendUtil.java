/*
 * Holds the latest turn, camera and car-speed requests and resends copies of them to the device
 * over BLE once a second. Each setter records the arrival time and starts the loop on first use.
 * start creates the main-thread Handler, launches ForegroundService and runs sendAll, which posts
 * itself again every 1000 ms while the Handler exists. stopAndClearStatus ends the loop, stops the
 * service and drops the stored requests. It also ends Google navigation sessions that stay silent
 * for more than 10 seconds.
 */
package com.mimelor.hudnav.nav;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mimelor.ble.BLECommand;
import com.mimelor.ble.RequestDispatcher;
import com.mimelor.ble.request.SendReceiveRequest;
import com.mimelor.hudnav.MyApplication;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.nav.request.NavCameraInfoRequest;
import com.mimelor.hudnav.nav.request.NavCarSpeedInfoRequest;
import com.mimelor.hudnav.nav.request.NavTurnInfoRequest;

/**
 * 导航信息每秒定时发送一次.
 */
public class NavInfoSendUtil {
    private static NavTurnInfoRequest navTurnInfoRequestToSend;
    private static NavCameraInfoRequest navCameraInfoRequestToSend;
    private static NavCarSpeedInfoRequest navCarSpeedInfoRequest;
    private static Handler handler;
    private static long lastDataComeTime = 0;//避免google_navi不退出.
    private static boolean isGoogleNavi=false;

    /**
     * start runs the first sendAll before the field is assigned, here and in the other two
     * setters, so on the first call the new request goes out on the next tick, a second later.
     */
    public static void setNavTurnInfoRequest(NavTurnInfoRequest navTurnInfoRequest) {
        lastDataComeTime = System.currentTimeMillis();
        start();
        navTurnInfoRequestToSend = navTurnInfoRequest;
    }

    public static void setNavCameraInfoRequest(NavCameraInfoRequest navCameraInfoRequest) {
        lastDataComeTime = System.currentTimeMillis();
        start();
        navCameraInfoRequestToSend = navCameraInfoRequest;
    }

    public static void setNavCarSpeedInfoRequest(NavCarSpeedInfoRequest navCarSpeedInfoRequest) {
        lastDataComeTime = System.currentTimeMillis();
        start();
        NavInfoSendUtil.navCarSpeedInfoRequest = navCarSpeedInfoRequest;
    }

    public static void setIsGoogleNavi(boolean isGoogle){
        isGoogleNavi=isGoogle;
    }

    private static void start() {
        // A non-null Handler means the loop is already running, so later setter calls only replace
        // the stored request.
        if (handler != null) return;
        handler = new Handler(Looper.getMainLooper());
        MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(), ForegroundService.class));
        sendAll();
    }

    public static void stopAndClearStatus() {
        // Clears the other sender's state even when no loop is running.
        AmapNavInfoBleSendUtil.clearStatus();

        if (handler != null) {
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), ForegroundService.class)); // 仅在还处于工作状态时停止服务.
            handler.removeCallbacksAndMessages(null);
        }
        navTurnInfoRequestToSend = null;
        navCameraInfoRequestToSend = null;
        navCarSpeedInfoRequest = null;
        // Dropping the posted callback and clearing handler stop the loop, so a restart runs only one.
        handler = null;
    }

    private static void sendAll() {
        // Skips sending for this tick while requests are still queued or the device is not
        // connected, so sends do not pile up; the loop still reschedules below.
        if (RequestDispatcher.getInstance().getQueueSize() == 0
                && DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED) {
            try {
                // Clones are queued so the stored request stays unchanged for the next tick; a
                // CloneNotSupportedException skips the rest of this tick's adds.
                if (navTurnInfoRequestToSend != null) RequestDispatcher.AddRequest(navTurnInfoRequestToSend.clone());
                if (navCameraInfoRequestToSend != null)
                    RequestDispatcher.AddRequest(navCameraInfoRequestToSend.clone());
                else RequestDispatcher.AddRequest(new SendReceiveRequest(new BLECommand(0x400d),1)); // 如果当前没有摄像头,就发空的摄像头数据.
                if (navCarSpeedInfoRequest != null) RequestDispatcher.AddRequest(navCarSpeedInfoRequest.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Example: last data at 0 ms and a tick at 10500 ms gives 10500 > 10000, so the loop
        // stops; this applies only after setIsGoogleNavi(true).
        if(isGoogleNavi && (System.currentTimeMillis()-lastDataComeTime)>10*1000){
            stopAndClearStatus();
        }

        // After stopAndClearStatus the Handler is null, so nothing is reposted and the loop ends.
        if (handler != null)handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendAll();
            }
        }, 1000);
    }
}
