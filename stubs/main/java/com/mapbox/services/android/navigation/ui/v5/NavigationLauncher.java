// Stand-in for the Mapbox Navigation UI SDK's NavigationLauncher: opens MapboxNavigationActivity
// with the route (as its JSON) in the intent.
package com.mapbox.services.android.navigation.ui.v5;

import android.app.Activity;
import android.content.Intent;

public class NavigationLauncher {

    public static final String EXTRA_ROUTE = "com.mapbox.services.android.navigation.ui.v5.ROUTE";
    public static final String EXTRA_SIMULATE = "com.mapbox.services.android.navigation.ui.v5.SIMULATE";

    public static void startNavigation(Activity activity, NavigationLauncherOptions options) {
        Intent intent = new Intent(activity, MapboxNavigationActivity.class);
        intent.putExtra(EXTRA_ROUTE, options.directionsRoute().toJson());
        intent.putExtra(EXTRA_SIMULATE, options.shouldSimulateRoute());
        activity.startActivity(intent);
    }
}
