package com.mimelor.hudnav.nav;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapRouteActivity;
import com.mimelor.hudnav.MyApplication;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * AMap's route page. MainActivity's page callback posts NaviStartEvent and NaviStopEvent: start
 * lets AmapNavListenHandler listen to AMapNavi, stop removes it and stops the sending.
 */
public class CustomAmapRouteActivity extends AmapRouteActivity {

    public static class NaviStartEvent {
    }

    public static class NaviStopEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // super reports onExitPage, whose NaviStopEvent must still reach this screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(NaviStartEvent event) {
        AMapNavi.getInstance(MyApplication.getInstance()).addAMapNaviListener(AmapNavListenHandler.getInstance());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(NaviStopEvent event) {
        AMapNavi.getInstance(MyApplication.getInstance()).removeAMapNaviListener(AmapNavListenHandler.getInstance());
        NavInfoSendUtil.stopAndClearStatus();
    }
}
