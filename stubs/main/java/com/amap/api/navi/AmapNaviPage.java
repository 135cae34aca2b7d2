// Stand-in for the AMap navigation SDK's route page launcher (com.amap.api.navi.AmapNaviPage),
// which is not served: it opens the given route screen and keeps the callback for it.
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

public class AmapNaviPage {
    private static AmapNaviPage instance;

    private AmapNaviParams params;
    private INaviInfoCallback callback;

    public static synchronized AmapNaviPage getInstance() {
        if (instance == null) {
            instance = new AmapNaviPage();
        }
        return instance;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback,
                                  Class<? extends AmapRouteActivity> routeActivityClass) {
        this.params = params;
        this.callback = callback;
        Intent intent = new Intent(context, routeActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public INaviInfoCallback getCallback() {
        return callback;
    }
}
