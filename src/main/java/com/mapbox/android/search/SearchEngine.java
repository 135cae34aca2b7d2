/*
 * Search contract behind MapboxSearch: search reports through a callback, while searchSync blocks
 * and throws IOException on a transport failure.
 */
package com.mapbox.android.search;

import android.support.annotation.NonNull;

import java.io.IOException;

interface SearchEngine {

    void search(@NonNull SearchRequest searchRequest, @NonNull final SearchCallback callback);
    SearchResult searchSync(@NonNull SearchRequest searchRequest) throws IOException;

}
