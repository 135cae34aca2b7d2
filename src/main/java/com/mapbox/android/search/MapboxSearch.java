/*
 * Process-wide entry point. getInstance creates one MapboxSearch from the application context, and
 * the static search, history and clear methods all go through that instance. The geocoding engine
 * and its OkHttpClient are built lazily on the first search, while the history storage is taken
 * from the options at construction.
 */
package com.mapbox.android.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mapbox.android.search.history.SearchEntry;
import com.mapbox.android.search.storage.HistoryStorage;
import com.mapbox.android.search.storage.PreferencesHistoryStorage;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

public class MapboxSearch {

    private static MapboxSearch INSTANCE;

    /**
     * Only the first call's arguments count; later calls return the existing instance and ignore
     * the token and options passed. Keeping the application context stops the singleton from
     * holding an Activity.
     */
    public static synchronized MapboxSearch getInstance(@NonNull Context context, @NonNull String accessToken, @Nullable MapboxSearchOptions searchOptions) {
        if (INSTANCE == null) {
            MapboxSearchOptions options = (searchOptions != null) ? searchOptions : new MapboxSearchOptions();
            INSTANCE = new MapboxSearch(context.getApplicationContext(), accessToken, options);
            initializeTelemetry();
        }
        return INSTANCE;
    }

    /**
     * getInstance must have run first, because INSTANCE is only assigned there.
     */
    public static void search(@NonNull SearchRequest searchRequest, @NonNull SearchCallback callback) {
        INSTANCE.getSearchClient().search(searchRequest, callback);
    }

    /**
     * Blocks until the reply arrives, so it must not run on the main thread. Unlike search, it
     * records no history.
     */
    public static SearchResult searchSync(@NonNull SearchRequest searchRequest) throws IOException {
        return INSTANCE.getSearchClient().searchSync(searchRequest);
    }

    @NonNull
    public static List<SearchEntry> getLatestSearches() {
        return INSTANCE.getHistoryStorage().getLatestSearches();
    }

    public static void clearLatestSearches() {
        INSTANCE.getHistoryStorage().clearStorage();
    }

    private static void initializeTelemetry() {
    }

    private String accessToken;
    private Context context;
    private MapboxSearchOptions options;
    private OkHttpClient factory;
    private SearchEngine engine;
    private HistoryStorage historyStorage;

    MapboxSearch(@NonNull Context context, @NonNull String accessToken, @NonNull MapboxSearchOptions options) {
        this.context = context;
        this.accessToken = accessToken;
        this.options = options;
        this.historyStorage = options.getHistoryStorage();
    }

    /**
     * Synchronized so that concurrent first searches build one engine and one OkHttpClient.
     * getHttpFactory is only reached from here, under the same lock.
     */
    private synchronized SearchEngine getSearchClient() {
        if (engine == null) {
            SearchClientProvider searchClientProvider = new SearchClientProvider(getHttpFactory(), accessToken, options.getBaseUrl());
            engine = new MapboxSearchEngine(searchClientProvider, getHistoryStorage());
        }
        return engine;
    }

    private HistoryStorage getHistoryStorage() {
        // When the options gave no storage, a new PreferencesHistoryStorage over the context is
        // built on each call.
        return (historyStorage != null) ? historyStorage : new PreferencesHistoryStorage(context);
    }

    private OkHttpClient getHttpFactory() {
        if (factory == null) {
            factory = new HttpFactoryProvider(context, options).buildFactory();
        }
        return factory;
    }

}
