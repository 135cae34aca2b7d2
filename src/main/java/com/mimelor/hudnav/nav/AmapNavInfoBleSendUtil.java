/*
 * Translates AMap navigation updates into HUD request objects and passes them to NavInfoSendUtil's
 * setters. A turn update maps the icon type to a turn code and posts an EventBus event only when
 * the icon type changes. It then sets the turn and speed requests on every call. A camera update
 * maps each camera type, keeps at most ten cameras, and passes null when none map.
 * lastNaviIconType is static, so it persists across calls until clearStatus resets it.
 */
package com.mimelor.hudnav.nav;

import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.NaviInfo;
import com.mimelor.hudnav.nav.request.NavCameraInfoRequest;
import com.mimelor.hudnav.nav.request.NavCarSpeedInfoRequest;
import com.mimelor.hudnav.nav.request.NavTurnInfoRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AmapNavInfoBleSendUtil {

    // Maps the AMap icon type to the HUD turn type; 0 means no turn info is sent
    public static int vTurnTypeIDFromNaviInfo(NaviInfo info) {
        // Several icon types share the code 1, and any type not listed here maps to 0.
        int iconType = info.getIconType();
        switch (iconType) {
            case 9:
            case 20:
            case 35:
                return 1;
            case 2:
                return 7;
            case 3:
                return 3;
            case 4:
                return 0x7006;
            case 5:
                return 0x5002;
            case 6:
                return 8;
            case 7:
                return 4;
            case 8:
                return 9;
            case 16:
                return 12;
            default:
                return 0;

        }
    }

    /**
     * Starting at -1 makes the first update always post an event; clearStatus restores this value
     * so the next session posts again.
     */
    public static int lastNaviIconType = -1;

    public static void sendTurnInfo(NaviInfo info) {
        if (info.getIconType() != lastNaviIconType) {
            lastNaviIconType = info.getIconType();
            EventBus.getDefault().post(new NewAmapTurnInfoEvent(info));
        }
        // The request stays null for an unmapped icon, and that null is still handed to the setter
        // below.
        NavTurnInfoRequest request = null;
        int vTurnType = vTurnTypeIDFromNaviInfo(info);
        // For example, icon type 3 maps to 3 and builds a request with the remaining step
        // distance, while icon type 1 maps to 0 and builds none.
        if (vTurnType > 0) {
            int distance = info.getCurStepRetainDistance();
            request = new NavTurnInfoRequest(distance, vTurnType);
        }
        NavInfoSendUtil.setIsGoogleNavi(false);
        NavInfoSendUtil.setNavTurnInfoRequest(request);
        // The speed request is built on every update, whether or not the turn type mapped.
        NavInfoSendUtil.setNavCarSpeedInfoRequest(new NavCarSpeedInfoRequest(info.getCurrentSpeed()));
    }

    /**
     * Carries the raw NaviInfo to subscribers when the icon type changes.
     */
    public static class NewAmapTurnInfoEvent {

        public NaviInfo info;

        public NewAmapTurnInfoEvent(NaviInfo info) {
            super();
            this.info = info;
        }
    }

    public static void sendCameraInfo(AMapNaviCameraInfo[] cameraInfo) {
        if (cameraInfo != null && cameraInfo.length != 0) {
            ArrayList<NavCameraInfoRequest.CameraInfo> infos = new ArrayList<NavCameraInfoRequest.CameraInfo>();
            for (AMapNaviCameraInfo camera : cameraInfo) {
                // A camera type with no case below, such as 7, keeps -1 and is dropped.
                int vCameraID = -1;
                switch (camera.getCameraType()) {
                    case 0:
                        vCameraID = 1;
                        break;
                    case 1:
                        vCameraID = 9;
                        break;
                    case 2:
                        vCameraID = 4;
                        break;
                    case 3:
                        vCameraID = 3;
                        break;
                    case 4:
                        vCameraID = 7;
                        break;
                    case 5:
                        vCameraID = 8;
                        break;
                    case 6:
                        vCameraID = 6;
                        break;
                    case 8:
                        vCameraID = 2;
                        break;
                    case 9:
                        vCameraID = 5;
                        break;
                }
                if (vCameraID > 0) {
                    infos.add(new NavCameraInfoRequest.CameraInfo(vCameraID, camera.getCameraSpeed(), camera.getCameraDistance()));
                }
            }
            if (infos.size() > 0) {
                if (infos.size() > 10) {
                    // Only the first ten mapped cameras are kept, in input order, copied into a
                    // new list instead of holding a subList view.
                    infos = new ArrayList<NavCameraInfoRequest.CameraInfo>(infos.subList(0, 10));
                }
                NavCameraInfoRequest request = new NavCameraInfoRequest(infos);
                NavInfoSendUtil.setNavCameraInfoRequest(request);
            } else {
                // Null is passed when every camera type failed to map.
                NavInfoSendUtil.setNavCameraInfoRequest(null);
            }
        } else {
            // A null or empty array likewise passes null.
            NavInfoSendUtil.setNavCameraInfoRequest(null);
        }
    }

    public static void clearStatus() {
        // Only the icon tracking is reset; the requests already passed to NavInfoSendUtil are not
        // touched.
        lastNaviIconType = -1;
    }

}
