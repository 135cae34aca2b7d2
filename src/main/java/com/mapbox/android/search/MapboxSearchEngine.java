/*
 * Runs geocoding requests through clients built by SearchClientProvider and turns each Retrofit
 * response into a SearchResult. The asynchronous path records the top feature of each response
 * that has one in HistoryStorage before handing the result to the callback. The blocking path
 * returns the result without touching history.
 */
package com.mapbox.android.search;

import android.support.annotation.NonNull;

import com.mapbox.android.search.history.SearchEntry;
import com.mapbox.android.search.storage.HistoryStorage;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MapboxSearchEngine implements SearchEngine {

    private final SearchClientProvider provider;
    private final HistoryStorage history;

    MapboxSearchEngine(SearchClientProvider provider, HistoryStorage history) {
        this.provider = provider;
        this.history = history;
    }

    @Override
    public void search(@NonNull SearchRequest searchRequest, @NonNull final SearchCallback callback) {
        MapboxGeocoding client = provider.buildClientWith(searchRequest);
        client.enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                // HTTP error statuses still arrive here, not in onFailure, and produce a result
                // whose response is null.
                SearchResult result = buildResultFrom(response);
                store(result);
                callback.onResponse(result);
            }
            @Override
            public void onFailure(Call<GeocodingResponse> call, Throwable t) {
                // Only failures with no HTTP reply, such as a lost network, reach this branch.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public SearchResult searchSync(@NonNull SearchRequest searchRequest) throws IOException {
        Response<GeocodingResponse> response = provider.buildClientWith(searchRequest).executeCall();
        return buildResultFrom(response);
    }

    @NonNull
    private SearchResult buildResultFrom(Response<GeocodingResponse> response) {
        // OkHttp sets cacheResponse when the cache served the reply or was revalidated against the
        // server, so a 304 revalidation also counts as from cache.
        boolean isFromCache = response.raw().cacheResponse() != null;
        return new SearchResult(response.body(), isFromCache);
    }

    private void store(SearchResult result) {
        // Error responses carry no body
        if (result.getResponse() != null && result.getResponse().features().size() > 0) {
            CarmenFeature feature = result.getResponse().features().get(0);
            history.addResult(new SearchEntry(feature.text(), feature.placeName()));
        }
    }

}
