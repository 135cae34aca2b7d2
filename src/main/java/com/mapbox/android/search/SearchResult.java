/*
 * Mutable pair of a geocoding response and whether OkHttp served it from cache. The response is
 * null when the server returned an error status.
 */
package com.mapbox.android.search;

import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

public class SearchResult {

    private GeocodingResponse response;
    private boolean isFromCache;

    public SearchResult(GeocodingResponse response, boolean isFromCache) {
        this.response = response;
        this.isFromCache = isFromCache;
    }

    public GeocodingResponse getResponse() {
        return response;
    }

    public void setResponse(GeocodingResponse response) {
        this.response = response;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

}
