/*
 * Turns typed text into geocoding suggestions for an OnPublishResults listener. Android's Filter
 * runs performFiltering on a worker thread, where a blocking search is made with the query and an
 * optional proximity. publishResults then runs on the UI thread and hands a non-empty list to
 * onChanged, or otherwise calls onInvalidated. A proximity set through updateProximity applies to
 * later queries.
 */
package com.mapbox.android.search.autocomplete;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;

import com.mapbox.android.search.MapboxSearch;
import com.mapbox.android.search.SearchRequest;
import com.mapbox.android.search.SearchResult;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.io.IOException;
import java.util.List;

/**
 * Custom {@link Filter} implementation that's meant to hide the API query work implementation as well.
 */
public class AutocompleteFilter extends Filter {

  private final static String LOG_TAG = "AutocompleteFilter";

  /**
   * The interface that this class will fire when a filtering action is completed so that adapter
   * can be updated accordingly.
   */
  interface OnPublishResults {
    void onChanged(List<CarmenFeature> values);

    void onInvalidated();
  }

  /**
   * Internal variables.
   */
  private final OnPublishResults callback;
  MapboxGeocoding.Builder builder;
  /**
   * Null means the search gets no location bias.
   */
  private Location proximity = null;

  public AutocompleteFilter(@NonNull OnPublishResults callback) {
    this.callback = callback;
    builder = MapboxGeocoding.builder();
  }

  void updateProximity(Location proximity) {
    this.proximity = proximity;
  }

  @Override protected FilterResults performFiltering(CharSequence charSequence) {
    FilterResults results = new FilterResults();

    // Empty or null text returns count 0 with no search, which publishResults turns into
    // onInvalidated.
    if (TextUtils.isEmpty(charSequence)) {
      return results;
    }

    SearchResult searchResult;

    try {
      SearchRequest request = new SearchRequest(charSequence.toString());
      if (proximity != null) {
        request.setProximity(proximity);
      }

      // Blocks until the search returns, which is acceptable only because this method runs off the
      // UI thread.
      searchResult = MapboxSearch.searchSync(request);
    } catch (IOException exception) {
      // A failed request is logged and treated like an empty result.
      Log.e(LOG_TAG, String.format("Autocomplete request failed: %s", exception.toString()));
      return results;
    }

    if (searchResult == null) {
      return results;
    }

    List<CarmenFeature> features = searchResult.getResponse().features();
    // The count is what publishResults checks, so an empty feature list also ends in onInvalidated
    // rather than onChanged.
    results.count = features.size();
    results.values = features;

    return results;
  }

  @Override protected void publishResults(CharSequence constraint, FilterResults results) {
    // A null result or a count of 0 takes the else branch.
    if (results != null && results.count > 0) {
      @SuppressWarnings("unchecked") List<CarmenFeature> values = (List<CarmenFeature>)results.values;

      callback.onChanged(values);
    } else {
      callback.onInvalidated();
    }
  }
}
