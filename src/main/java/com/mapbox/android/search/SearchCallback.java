/*
 * Receives each asynchronous search's outcome; HTTP errors still come through onResponse.
 */
package com.mapbox.android.search;

public interface SearchCallback {

    void onResponse(SearchResult response);
    void onFailure(Throwable throwable);

}
