// Stand-in for the AMap navigation SDK's engine (com.amap.api.navi.AMapNavi), which is not served.
// A plain engine: it keeps its listeners, "calculates" a straight route from the first start to the
// last end point, and in emulator mode drives along that line at the emulator speed, handing every
// listener one NaviInfo a second until it arrives. GPS mode only announces the start.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    /** Icon type the emulator reports: straight on. */
    public static final int ICON_STRAIGHT = 9;

    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NaviLatLng from;
    private NaviLatLng to;
    private int emulatorSpeed = 60;
    private double drivenMeters;
    private Runnable emulatorTick;

    private AMapNavi() {
    }

    /**
     * The context is not used in this stub, whereas the SDK's getInstance uses it to set up its
     * navigation engine.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Packs the five preferences into one strategy number, one bit each. */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        int strategy = 0;
        if (avoidCongestion) strategy |= 1;
        if (avoidHighway) strategy |= 2;
        if (avoidCost) strategy |= 4;
        if (prioritiseHighway) strategy |= 8;
        if (multipleRoute) strategy |= 16;
        return strategy;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> starts, List<NaviLatLng> ends,
                                       List<NaviLatLng> ways, int strategy) {
        if (starts == null || starts.isEmpty() || ends == null || ends.isEmpty()) {
            return false;
        }
        from = starts.get(0);
        to = ends.get(ends.size() - 1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteSuccess(new int[]{1});
                }
            }
        });
        return true;
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public boolean startNavi(final int naviType) {
        stopNavi();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onStartNavi(naviType);
                }
            }
        });
        if (naviType == EmulatorNaviMode && from != null && to != null) {
            drivenMeters = 0;
            emulatorTick = new Runnable() {
                @Override
                public void run() {
                    emulate();
                }
            };
            handler.postDelayed(emulatorTick, 1000);
        }
        return true;
    }

    public void stopNavi() {
        if (emulatorTick != null) {
            handler.removeCallbacks(emulatorTick);
            emulatorTick = null;
        }
    }

    private void emulate() {
        double metersPerSecond = emulatorSpeed / 3.6;
        drivenMeters += metersPerSecond;
        int remaining = (int) Math.max(0, Math.round(distance(from, to) - drivenMeters));
        List<AMapNaviListener> current = new ArrayList<>(listeners);
        if (remaining == 0) {
            emulatorTick = null;
            for (AMapNaviListener l : current) {
                l.onArriveDestination();
                l.onEndEmulatorNavi();
            }
            return;
        }
        NaviInfo info = new NaviInfo();
        info.setIconType(ICON_STRAIGHT);
        info.setCurrentSpeed(emulatorSpeed);
        info.setCurStepRetainDistance(remaining);
        info.setPathRetainDistance(remaining);
        int seconds = metersPerSecond > 0 ? (int) Math.round(remaining / metersPerSecond) : 0;
        info.setCurStepRetainTime(seconds);
        info.setPathRetainTime(seconds);
        for (AMapNaviListener l : current) {
            l.onNaviInfoUpdate(info);
        }
        if (emulatorTick != null) {
            handler.postDelayed(emulatorTick, 1000);
        }
    }

    /** Great-circle distance in metres. */
    static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
