package com.mapbox.android.search.history;

/**
 * A search kept in the history: the top hit's text and its full place name.
 */
public class SearchEntry {

    private final String text;
    private final String placeName;

    public SearchEntry(String text, String placeName) {
        this.text = text;
        this.placeName = placeName;
    }

    public String getText() {
        return text;
    }

    public String getPlaceName() {
        return placeName;
    }

}
