/*
 * Exercises MapboxSearch against an HttpServer on the loopback interface, with geocoding handlers
 * attached to it. setUp binds a fresh server and clears MapboxSearch's static INSTANCE by
 * reflection, so each getInstance call in a test starts from an unset field with options naming
 * that test's port. Asynchronous results are awaited by sleeping and idling the Robolectric main
 * looper. The tests cover search history, synchronous search with proximity and errors, the HTTP
 * cache, and the autocomplete filter on empty input.
 */
package com.mapbox.android.search;

import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.widget.Filter;

import com.mapbox.android.search.autocomplete.AutocompleteAdapter;
import com.mapbox.android.search.history.SearchEntry;
import com.mapbox.android.search.storage.PreferencesHistoryStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.GeocodingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapboxSearchTest {
    private HttpServer http;
    private GeocodingServer geocoding;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which options() reads back; a backlog of 0 uses
        // the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The geocoding object is kept so tests can read the query parameters it received and make
        // it answer with an error status.
        geocoding = GeocodingServer.addTo(http);
        http.start();
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a MapboxSearch left over from an earlier test would keep that test's
        // options and base URL.
        Field instance = MapboxSearch.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        http.stop(0);
    }

    private MapboxSearchOptions options() {
        return new MapboxSearchOptions().setBaseUrl("http://localhost:" + http.getAddress().getPort());
    }

    @Test
    public void searchStoresTopHitKeepingTheLatestTen() throws Exception {
        PreferencesHistoryStorage storage = new PreferencesHistoryStorage(app);
        // Fills the history to ten entries, old1 to old10, before the search adds one more.
        for (int i = 1; i <= 10; i++) {
            storage.addResult(new SearchEntry("old" + i, "Old place " + i));
        }
        MapboxSearch.getInstance(app, "pk.test", options());
        final AtomicReference<SearchResult> answer = new AtomicReference<>();
        MapboxSearch.search(new SearchRequest("Alexanderplatz"), new SearchCallback() {
            @Override
            public void onResponse(SearchResult response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
        // Waits at most 500 × 20 ms = 10 s. Idling the main looper lets callbacks posted to it
        // run.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Alexanderplatz", answer.get().getResponse().features().get(0).text());
        // Eleven entries were added but ten remain. old1 is gone, old2 is now first, and the new
        // hit is last at index 9, so the oldest entry is dropped.
        List<SearchEntry> latest = MapboxSearch.getLatestSearches();
        assertEquals(10, latest.size());
        assertEquals("old2", latest.get(0).getText());
        assertEquals("Alexanderplatz, 10178 Berlin, Germany", latest.get(9).getPlaceName());

        MapboxSearch.clearLatestSearches();
        assertTrue(MapboxSearch.getLatestSearches().isEmpty());
    }

    @Test
    public void searchSyncRanksByProximityAndKeepsNoHistory() throws Exception {
        MapboxSearch.getInstance(app, "pk.test", options());
        SearchRequest request = new SearchRequest("Hauptbahnhof");
        Location munich = new Location("test");
        munich.setLatitude(48.14);
        munich.setLongitude(11.56);
        request.setProximity(munich);

        SearchResult result = MapboxSearch.searchSync(request);
        // Three features come back, and the one near the Munich proximity point is ranked first.
        assertEquals(3, result.getResponse().features().size());
        assertEquals("Hauptbahnhof, Bayerstraße 10A, 80335 München, Germany", result.getResponse().features().get(0).placeName());
        // The access token passed to getInstance is sent as the access_token query parameter.
        assertEquals("pk.test", geocoding.requests().get(0).get("access_token"));
        // searchSync leaves the history untouched.
        assertTrue(MapboxSearch.getLatestSearches().isEmpty());

        // An error status gives a result without a response.
        geocoding.failWith(500);
        // An HTTP error gives a result with a null response rather than a thrown exception.
        assertNull(MapboxSearch.searchSync(new SearchRequest("Marienplatz")).getResponse());
    }

    @Test
    public void httpCacheAnswersARepeatedQueryOnlyWhenEnabled() throws Exception {
        MapboxSearch.getInstance(app, "pk.test", options().setCachingEnabled(true));
        assertFalse(MapboxSearch.searchSync(new SearchRequest("Marienplatz")).isFromCache());
        // With caching on, the repeated query is served from the cache, so the server counts only
        // one request.
        assertTrue(MapboxSearch.searchSync(new SearchRequest("Marienplatz")).isFromCache());
        assertEquals(1, geocoding.requests().size());

        // Restarting gives a new server, a new port and a new request log, and clears INSTANCE so
        // getInstance can take options without caching.
        tearDown();
        setUp();
        MapboxSearch.getInstance(app, "pk.test", options());
        assertFalse(MapboxSearch.searchSync(new SearchRequest("Römerberg")).isFromCache());
        assertFalse(MapboxSearch.searchSync(new SearchRequest("Römerberg")).isFromCache());
        // Without caching, both identical queries reach the server.
        assertEquals(2, geocoding.requests().size());
    }

    @Test
    public void autocompleteFilterSendsNothingOnEmptyInput() throws Exception {
        MapboxSearch.getInstance(app, "pk.test", options());
        AutocompleteAdapter adapter = new AutocompleteAdapter(app);
        // -1 marks that the filter has not reported yet; the loop below waits until it does.
        final AtomicInteger count = new AtomicInteger(-1);
        adapter.getFilter().filter("", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int c) {
                count.set(c);
            }
        });
        for (int i = 0; i < 500 && count.get() < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty input completes with zero results and sends no HTTP request at all.
        assertEquals(0, count.get());
        assertEquals(0, adapter.getCount());
        assertTrue(geocoding.requests().isEmpty());
    }
}
