/*
 * Holds the settings that MapboxSearch and HttpFactoryProvider read: logging level, caching
 * switch, optional history storage and HTTP cache, and the geocoding base URL. Each setter returns
 * this so calls can chain, and no value is validated.
 */
package com.mapbox.android.search;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.mapbox.android.search.cache.HttpCache;
import com.mapbox.android.search.storage.HistoryStorage;
import com.mapbox.core.constants.Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A fluent options holder. By default there is no logging and no caching, and the null storage and
 * cache fall back to PreferencesHistoryStorage and AndroidHttpCache; requests go to Mapbox's server.
 */
@SuppressWarnings("unused")
public class MapboxSearchOptions {

    public static final int LOGGING_NONE = 0;
    public static final int LOGGING_LOW = 1;
    public static final int LOGGING_MEDIUM = 2;
    public static final int LOGGING_HIGH = 3;

    /**
     * With SOURCE retention the annotation only guides lint checks on setLoggingLevel; it is
     * dropped after compilation, so at run time any int is accepted and stored.
     */
    @IntDef({LOGGING_NONE, LOGGING_LOW, LOGGING_MEDIUM, LOGGING_HIGH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoggingLevel {
    }

    /**
     * LOGGING_NONE makes HttpFactoryProvider add no interceptor at all.
     */
    private int loggingLevel = LOGGING_NONE;
    /**
     * httpCache is only consulted when this is true, so a cache set without enabling caching is
     * ignored.
     */
    private boolean cachingEnabled = false;
    private HistoryStorage historyStorage = null;
    private HttpCache httpCache = null;
    private String baseUrl = Constants.BASE_API_URL;

    public int getLoggingLevel() {
        return loggingLevel;
    }

    public MapboxSearchOptions setLoggingLevel(@LoggingLevel int loggingLevel) {
        this.loggingLevel = loggingLevel;
        return this;
    }

    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public MapboxSearchOptions setCachingEnabled(boolean cachingEnabled) {
        this.cachingEnabled = cachingEnabled;
        return this;
    }

    @Nullable
    public HistoryStorage getHistoryStorage() {
        return historyStorage;
    }

    /**
     * The MapboxSearch constructor reads this once, so it must be set before getInstance.
     */
    public MapboxSearchOptions setHistoryStorage(HistoryStorage storage) {
        this.historyStorage = storage;
        return this;
    }

    @Nullable
    public HttpCache getHttpCache() {
        return httpCache;
    }

    /**
     * Null falls back to AndroidHttpCache. The path and size are read when the first search builds
     * the HTTP client.
     */
    public MapboxSearchOptions setHttpCache(HttpCache cache) {
        this.httpCache = cache;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The geocoding server; Mapbox's own unless set.
     */
    public MapboxSearchOptions setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

}
