/*
 * Builds a fresh MapboxGeocoding client for each request, carrying the query, access token and
 * base URL. It plugs in the shared OkHttpClient so that caching and logging apply to every call.
 */
package com.mapbox.android.search;

import android.location.Location;
import android.support.annotation.NonNull;

import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.geojson.Point;

import okhttp3.OkHttpClient;

class SearchClientProvider {

    private final OkHttpClient httpFactory;
    private final String accessToken;
    private final String baseUrl;

    SearchClientProvider(OkHttpClient httpFactory, String accessToken, String baseUrl) {
        this.httpFactory = httpFactory;
        this.accessToken = accessToken;
        this.baseUrl = baseUrl;
    }

    MapboxGeocoding buildClientWith(@NonNull SearchRequest searchRequest) {
        MapboxGeocoding.Builder clientBuilder = MapboxGeocoding.builder()
                .query(searchRequest.getQuery())
                .accessToken(accessToken)
                .baseUrl(baseUrl);

        if (searchRequest.getProximity() != null) {
            Location location = searchRequest.getProximity();
            // Point takes longitude first, so a Location at latitude 48.85, longitude 2.35 becomes
            // fromLngLat(2.35, 48.85).
            clientBuilder.proximity(Point.fromLngLat(location.getLongitude(), location.getLatitude()));
        }

        MapboxGeocoding geocodingClient = clientBuilder.build();
        // Routes the call through the shared OkHttpClient, so its cache and logging interceptor
        // apply.
        geocodingClient.setCallFactory(httpFactory);
        return geocodingClient;
    }

}
