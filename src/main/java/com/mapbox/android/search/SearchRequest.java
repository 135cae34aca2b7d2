package com.mapbox.android.search;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * One geocoding query; a proximity, when set, biases the results toward that place.
 */
public class SearchRequest {

    private final String query;
    private Location proximity;

    public SearchRequest(@NonNull String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public Location getProximity() {
        return proximity;
    }

    public void setProximity(Location proximity) {
        this.proximity = proximity;
    }

}
