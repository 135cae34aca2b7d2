// Stand-in for the Mapbox Navigation UI SDK's MapboxNavigationActivity, a native-map turn-by-turn
// screen: a plain screen showing the route it got (distance, duration and each step's instruction).
package com.mapbox.services.android.navigation.ui.v5;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;

public class MapboxNavigationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DirectionsRoute route = DirectionsRoute.fromJson(getIntent().getStringExtra(NavigationLauncher.EXTRA_ROUTE));
        StringBuilder text = new StringBuilder();
        text.append(String.format("%.0f m, %.0f s", route.distance(), route.duration()));
        for (RouteLeg leg : route.legs()) {
            for (LegStep step : leg.steps()) {
                text.append('\n').append(step.maneuver().instruction());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
