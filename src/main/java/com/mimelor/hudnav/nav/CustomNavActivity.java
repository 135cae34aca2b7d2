/*
 * Plans and runs a simulated drive between two points passed in its Intent. startNav packs the two
 * Poi objects. onCreate reads them back, attaches the shared AmapNavListenHandler to the
 * navigation engine and subscribes to EventBus, and onDestroy undoes both. When the engine reports
 * it is ready, a drive route is requested from start to end, and a successful calculation starts
 * emulated navigation. Each turn event posted on EventBus schedules a delayed save of the screen
 * together with that turn info.
 */
package com.mimelor.hudnav.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.blankj.utilcode.util.LogUtils;
import com.mimelor.hudnav.MyApplication;
import com.mimelor.hudnav.base.BaseMapActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class CustomNavActivity extends BaseMapActivity {
    private static final String TAG =CustomNavActivity.class.getSimpleName();

    /**
     * The extras "start" and "end" are read back in onCreate; both must be non-null, because
     * onInitNaviSuccess reads their coordinates.
     */
    public static void startNav(Context context, Poi poi1,Poi poi2) {
        Intent intent = new Intent(context, CustomNavActivity.class);
        intent.putExtra("start",poi1);
        intent.putExtra("end",poi2);
        context.startActivity(intent);
    }

    private Poi start;
    private Poi end;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = getIntent().getParcelableExtra("start");
        end = getIntent().getParcelableExtra("end");

        // This registration pairs with the removal in onDestroy; the handler is a singleton, so
        // the same object is removed.
        AMapNavi.getInstance(MyApplication.getInstance()).addAMapNaviListener(AmapNavListenHandler.getInstance());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AMapNavi.getInstance(MyApplication.getInstance()).removeAMapNaviListener(AmapNavListenHandler.getInstance());
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(final AmapNavInfoBleSendUtil.NewAmapTurnInfoEvent event) {
        // Captures the activity's first content child now; the snapshot runs after
        // NaviDebugUtils.saveViewToSDDelayTime on this main-thread Handler.
        final ViewGroup viewGroup = findViewById(android.R.id.content);
        final View rootView = viewGroup.getChildAt(0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NaviDebugUtils.saveViewToSDWithNaviInfo(rootView, event.info);
            }
        }, NaviDebugUtils.saveViewToSDDelayTime);
    }

    @Override
    public void onInitNaviFailure() {
        super.onInitNaviFailure();
        LogUtils.vTag(TAG, "fail");
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // Stays 0 if strategyConvert throws, and that value is then used for the route request.
        int strategy=0;
        try {
            strategy = mAMapNavi.strategyConvert(true, true, true, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
        NaviLatLng naviLatLng1 = new NaviLatLng(end.getCoordinate().latitude,end.getCoordinate().longitude);
        mEndPoints.add(naviLatLng1);
        List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
        NaviLatLng naviLatLng2 = new NaviLatLng(start.getCoordinate().latitude,start.getCoordinate().longitude);
        mStartPoints.add(naviLatLng2);
        // One start point, one end point and null waypoints.
        mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, strategy);//计算路径
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        super.onCalculateRouteSuccess(ints);
        // Emulated driving at speed 120 instead of following real GPS positions.
        mAMapNavi.startNavi(AMapNavi.EmulatorNaviMode);
        mAMapNavi.setEmulatorNaviSpeed(120);
    }
}
