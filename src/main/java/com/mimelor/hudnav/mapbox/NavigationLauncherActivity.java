/*
 * Takes the user from a searched place to Mapbox's navigation UI. onCreate sets up the search
 * singleton with the access token and the server address, and the autocomplete view reports a
 * picked place to onFeatureClicked. That stores the destination and calls fetchRoute, which asks
 * the Directions API for a route from MyLocationManager's newest fix. On success fetchRoute keeps
 * the first route and shows layoutLaunchNavigation, and onLaunchNavigationClick hands that stored
 * route to NavigationLauncher. Each activity lifecycle callback is forwarded to the MapView.
 */
package com.mimelor.hudnav.mapbox;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mapbox.android.search.MapboxSearch;
import com.mapbox.android.search.MapboxSearchOptions;
import com.mapbox.android.search.autocomplete.MapboxAutocompleteView;
import com.mapbox.android.search.autocomplete.OnFeatureClickListener;
import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncher;
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncherOptions;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.base.BaseActivity;
import com.mimelor.hudnav.location.MyLocationManager;
import com.mimelor.hudnav.utils.MyToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The Mapbox navigation screen: search a destination, fetch a driving route from the current fix to
 * it, and launch Mapbox's navigation UI with that route.
 */
public class NavigationLauncherActivity extends BaseActivity implements OnMapReadyCallback, OnFeatureClickListener {

    /**
     * The zoom used when onMyLocationClick recentres the camera on the current fix.
     */
    private static final double CAMERA_ZOOM = 14;

    MapView mapView;
    ProgressBar loading;
    FrameLayout layoutLaunchNavigation;
    View layoutSearch;

    private MapboxAutocompleteView searchView;
    private TextView tvSearch;
    private MapboxMap mapboxMap;
    /**
     * Both values are read only in onCreate, so a server address changed in
     * NavigationSettingsActivity applies to search and routing once this screen is created again.
     */
    private String accessToken;
    private String serverAddress;
    /**
     * Set by the last picked place; fetchRoute uses it as the route's end.
     */
    private Point destination;
    /**
     * Non-null only after a successful fetch for the current destination; onLaunchNavigationClick
     * passes it on.
     */
    private DirectionsRoute route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapbox_navigation_launcher_activity);
        ButterKnife.bind(this);
        searchView = findViewById(R.id.searchView);
        tvSearch = findViewById(R.id.tvSearch);

        accessToken = getString(R.string.mapbox_access_token);
        serverAddress = NavigationSettingsActivity.getServerAddress(this);
        // The autocomplete view searches through this singleton.
        MapboxSearch.getInstance(this, accessToken, new MapboxSearchOptions().setBaseUrl(serverAddress));
        searchView.setFeatureClickListener(this);

        // The MapView needs onCreate with the saved state before getMapAsync; the other lifecycle
        // calls follow below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Null until this callback runs; onMyLocationClick moves the camera through it.
        this.mapboxMap = mapboxMap;
    }

    /**
     * Swaps the static search label for the live autocomplete view and gives it focus.
     */
    void placeSearchClick() {
        layoutSearch.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchView.requestFocus();
        // Results near the fix come first.
        Location location = MyLocationManager.getInstance().getLastLocation();
        if (location != null) {
            // With no fix yet, the search runs without a proximity bias.
            searchView.updateProximity(location);
        }
    }

    @Override
    public void onFeatureClicked(CarmenFeature feature) {
        searchView.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);
        // The label shows the picked place, and the autocomplete view is hidden again.
        tvSearch.setText(feature.placeName());
        destination = feature.center();
        fetchRoute();
    }

    private void fetchRoute() {
        // Clearing the old route first, and hiding the launch layout, means the previous
        // destination's route cannot be launched while the new one loads or after it fails.
        route = null;
        layoutLaunchNavigation.setVisibility(View.GONE);
        Location location = MyLocationManager.getInstance().getLastLocation();
        // With no fix there is no origin, so no request is sent and the loading bar never appears.
        if (location == null) {
            MyToastUtils.showToastShort(getString(R.string.mapbox_no_location));
            return;
        }
        loading.setVisibility(View.VISIBLE);
        // The origin is built longitude first, as Point.fromLngLat expects, and steps(true) asks
        // for the turn-by-turn steps along the route.
        MapboxDirections.builder()
                .baseUrl(serverAddress)
                .accessToken(accessToken)
                .profile(DirectionsCriteria.PROFILE_DRIVING)
                .origin(Point.fromLngLat(location.getLongitude(), location.getLatitude()))
                .destination(destination)
                .steps(true)
                .build()
                .enqueueCall(new SimplifiedCallback() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        loading.setVisibility(View.GONE);
                        // There are three outcomes: an HTTP error, a successful reply with no
                        // routes (or no body), or at least one route.
                        if (!response.isSuccessful()) {
                            MyToastUtils.showToastShort(getString(R.string.mapbox_route_failed));
                        } else if (response.body() == null || response.body().routes().isEmpty()) {
                            MyToastUtils.showToastShort(getString(R.string.mapbox_no_route));
                        } else {
                            // Only the first route in the reply is kept, and the launch layout
                            // appears only in this branch.
                            route = response.body().routes().get(0);
                            layoutLaunchNavigation.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        loading.setVisibility(View.GONE);
                        MyToastUtils.showToastShort(getString(R.string.mapbox_route_failed));
                    }
                });
    }

    void onSettingClick() {
        startActivity(new Intent(getActivity(), NavigationSettingsActivity.class));
    }

    void onMyLocationClick() {
        Location location = MyLocationManager.getInstance().getLastLocation();
        if (location == null) {
            MyToastUtils.showToastShort(getString(R.string.mapbox_no_location));
            return;
        }
        // LatLng takes latitude first, the reverse of the Point built in fetchRoute.
        mapboxMap.setCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(CAMERA_ZOOM)
                .build());
    }

    void onLaunchNavigationClick() {
        // The route comes from the last successful fetchRoute. Simulation is off, so navigation
        // follows the device's real position.
        NavigationLauncher.startNavigation(this, NavigationLauncherOptions.builder()
                .directionsRoute(route)
                .shouldSimulateRoute(false)
                .build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then forwards to the MapView.
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
