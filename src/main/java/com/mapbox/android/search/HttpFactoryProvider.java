/*
 * Builds the OkHttpClient that every geocoding call goes through, adding a disk cache and a
 * logging interceptor only when the options ask for them. buildFactory reads the options at build
 * time, so option changes made afterwards don't reach a client already built.
 */
package com.mapbox.android.search;

import android.content.Context;

import com.mapbox.android.search.cache.AndroidHttpCache;
import com.mapbox.android.search.cache.HttpCache;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings("WeakerAccess")
class HttpFactoryProvider {

    private final Context context;
    private final MapboxSearchOptions options;

    HttpFactoryProvider(Context context, MapboxSearchOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The cache is added before logging, and both are optional, so with default options this
     * returns a plain client.
     */
    OkHttpClient buildFactory() {
        OkHttpClient.Builder httpFactoryBuilder = new OkHttpClient.Builder();

        // Adding cache
        if (options.isCachingEnabled()) {
            addHttpCacheTo(httpFactoryBuilder);
        }

        // Adding logging
        if (options.getLoggingLevel() != MapboxSearchOptions.LOGGING_NONE) {
            addLoggingInterceptorTo(httpFactoryBuilder);
        }

        return httpFactoryBuilder.build();
    }

    private void addHttpCacheTo(OkHttpClient.Builder httpFactoryBuilder) {
        // A cache location and size supplied by the caller win; otherwise AndroidHttpCache derives
        // them from the context.
        HttpCache internalHttpCache = options.getHttpCache();
        if (internalHttpCache != null) {
            // OkHttp's Cache takes a directory and a maximum size in bytes.
            httpFactoryBuilder.cache(new Cache(new File(internalHttpCache.getPath()), internalHttpCache.getSize()));

        } else {
            AndroidHttpCache androidHttpCache = new AndroidHttpCache(context, AndroidHttpCache.CACHE_PRIVATE);
            httpFactoryBuilder.cache(new Cache(new File(androidHttpCache.getPath()), androidHttpCache.getSize()));
        }
    }

    private void addLoggingInterceptorTo(OkHttpClient.Builder httpFactoryBuilder) {
        // The interceptor's default level is NONE, so it is only added in the three cases that
        // raise the level.
        HttpLoggingInterceptor loggingHttpInterceptor = new HttpLoggingInterceptor();
        switch (options.getLoggingLevel()) {

            case MapboxSearchOptions.LOGGING_NONE:
                // Ignore, already set by default
                break;

            // Each higher level logs more: BASIC gives request and response lines, HEADERS adds
            // headers, and BODY adds bodies. An int outside 0 to 3 matches no case and adds
            // nothing.
            case MapboxSearchOptions.LOGGING_LOW:
                loggingHttpInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                httpFactoryBuilder.addInterceptor(loggingHttpInterceptor);
                break;

            case MapboxSearchOptions.LOGGING_MEDIUM:
                loggingHttpInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                httpFactoryBuilder.addInterceptor(loggingHttpInterceptor);
                break;

            case MapboxSearchOptions.LOGGING_HIGH:
                loggingHttpInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpFactoryBuilder.addInterceptor(loggingHttpInterceptor);
                break;
        }
    }

}
