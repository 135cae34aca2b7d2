/*
 * Drives the Mapbox launcher screen end to end against a local HTTP server that answers both
 * geocoding and directions requests. The three tests share one flow: setUp points the app's Mapbox
 * server setting at that server, optionally a GPS fix is fed in, the activity is built, a place is
 * typed and picked, and the test polls the main looper until the loading and launch views settle.
 * From there each test checks one outcome: the navigation launch, a missing fix, or a failed
 * directions call. The helpers only work on the Robolectric main looper, so every UI step is
 * followed by an idle.
 */
package com.mimelor.hudnav.mapbox;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mapbox.android.search.MapboxSearch;
import com.mapbox.android.search.autocomplete.MapboxAutocompleteView;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.navigation.testapp.example.ui.ExampleActivity;
import com.mapbox.services.android.navigation.ui.v5.MapboxNavigationActivity;
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncher;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.location.MyLocationManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.DirectionsServer;
import standin.GeocodingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationLauncherActivityTest {
    /**
     * One loopback server per test carries both the geocoding and directions handlers, and their
     * recorded request parameters are read back by the tests.
     */
    private HttpServer http;
    private GeocodingServer geocoding;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so each test gets a new one. The real port is
        // read back through getAddress when the server URL is stored.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        geocoding = GeocodingServer.addTo(http);
        directions = DirectionsServer.addTo(http);
        http.start();
        // Sends the activity's geocoding and directions calls to the handlers registered above.
        // Without this they would not reach the handlers, and requests() would stay empty.
        SPUtils.getInstance().put(NavigationSettingsActivity.MAPBOX_SERVER_SP_KEY, "http://localhost:" + http.getAddress().getPort());
        // MapboxSearch and MyLocationManager keep static instances. Nulling them after the new URL
        // is stored keeps an instance built in an earlier test, which may be tied to another port
        // or to earlier location state, from being reused.
        clearStatic(MapboxSearch.class, "INSTANCE");
        clearStatic(MyLocationManager.class, "instance");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next test's setUp binds a fresh port.
        http.stop(0);
    }

    @Test
    public void searchPickRouteAndLaunch() throws Exception {
        // The fix is given before the activity is built, so a location already exists when the
        // screen starts.
        giveFix(52.5200, 13.4050);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);

        // The my-location button must move the camera to the fix. Both coordinates are compared
        // with a 1e-9 tolerance.
        click(activity.findViewById(R.id.myLocationView));
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(52.5200, camera.target.getLatitude(), 1e-9);
        assertEquals(13.4050, camera.target.getLongitude(), 1e-9);

        pick(activity, "Hauptbahnhof");
        // Three stations match; the one nearest the fix comes first and is picked.
        assertEquals(3, searchView(activity).getAdapter().getCount());
        // Proximity is sent as "longitude,latitude", so index 1 is the latitude. The fix 52.5200
        // is written as "52.52".
        assertEquals("52.52", geocoding.requests().get(0).get("proximity").split(",")[1]);
        assertEquals("Hauptbahnhof, Europaplatz 1, 10557 Berlin, Germany", ((TextView) activity.findViewById(R.id.tvSearch)).getText().toString());
        // Loading is visible right after the pick, before the directions answer arrives on the
        // server thread.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        waitFor(activity, R.id.layoutLaunchNavigation, View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // Coordinates go origin first, then destination, each as longitude,latitude. The fix
        // becomes "13.405,52.52" and the picked station becomes "13.3695,52.5251".
        assertEquals("13.405,52.52;13.3695,52.5251", directions.requests().get(0).get("coordinates"));

        click(activity.findViewById(R.id.buttonLaunchNavigation));
        // The launch button must start MapboxNavigationActivity, with the route passed as JSON
        // under NavigationLauncher.EXTRA_ROUTE.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapboxNavigationActivity.class.getName(), started.getComponent().getClassName());
        DirectionsRoute route = DirectionsRoute.fromJson(started.getStringExtra(NavigationLauncher.EXTRA_ROUTE));
        // The route distance of 2468 is checked to within 1.
        assertEquals(2468, route.distance(), 1);
        assertEquals("arrive", route.legs().get(0).steps().get(1).maneuver().type());
    }

    @Test
    public void withoutFixSaysSoAndSendsNothing() throws Exception {
        // No giveFix here, so the launcher has no location when a place is picked.
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);

        pick(activity, "Alexanderplatz");
        assertEquals(activity.getString(R.string.mapbox_no_location), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLaunchNavigation).getVisibility());
        // Without a fix the pick must stop before any directions request is sent.
        assertTrue(directions.requests().isEmpty());
    }

    @Test
    public void serverErrorHidesLoadingAndSaysSo() throws Exception {
        giveFix(52.5200, 13.4050);
        // Makes the directions handler answer with HTTP 500 before the activity is built.
        directions.failWith(500);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);

        pick(activity, "Alexanderplatz");
        // Loading is hidden only after the failed answer is handled, so the test polls for GONE
        // instead of checking at once.
        waitFor(activity, R.id.loading, View.GONE);
        assertEquals(activity.getString(R.string.mapbox_route_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLaunchNavigation).getVisibility());
    }

    /** Opens the search bar, types the name and picks the first suggestion from the drop-down. */
    private void pick(final NavigationLauncherActivity activity, String name) throws Exception {
        click(activity.findViewById(R.id.layoutSearch));
        final MapboxAutocompleteView search = searchView(activity);
        search.setText(name);
        // Suggestions come from the geocoding server on another thread, so the adapter fills
        // later. The test polls until it has at least one row.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getAdapter().getCount() > 0;
            }
        });
        search.showDropDown();
        // Gives the drop-down 100 ms of looper time to show before its row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tap on the first row of the drop-down.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(search)).performItemClick(0);
    }

    private static MapboxAutocompleteView searchView(NavigationLauncherActivity activity) {
        return (MapboxAutocompleteView) activity.findViewById(R.id.searchView);
    }

    private static MapboxMap map(NavigationLauncherActivity activity) {
        // A one-element array is used because the anonymous callback can only write through a
        // captured final reference.
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map[0] = mapboxMap;
            }
        });
        // The array is read right after getMapAsync returns, so a map comes back only if the
        // callback has already run. Otherwise this returns null.
        return map[0];
    }

    /**
     * The order matters. Permissions and an enabled GPS provider come first, then startLocation,
     * and only then is the fix simulated, so that whatever startLocation registered can receive
     * it. The final idle delivers it.
     */
    private static void giveFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyLocationManager.getInstance().startLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        // Runs the work the click posted to the main looper before the caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(final NavigationLauncherActivity activity, final int id, final int visibility) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    /** Runs the main looper until the condition holds (the stand-in servers answer on other threads). */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Makes up to 500 rounds of 20 ms sleep plus a looper idle, about 10 s in all. The final
        // assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField only finds fields declared on the given class itself, not ones
        // inherited from a superclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
