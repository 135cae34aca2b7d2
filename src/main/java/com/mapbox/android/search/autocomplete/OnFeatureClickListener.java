package com.mapbox.android.search.autocomplete;

import com.mapbox.api.geocoding.v5.models.CarmenFeature;

/**
 * Interface that {@link MapboxAutocompleteView} uses to let a developer know the user has selected
 * a {@link CarmenFeature} out of the list of results.
 */
public interface OnFeatureClickListener {

  /**
   * Called after the view's text has been set to the selected feature's text.
   */
  void onFeatureClicked(CarmenFeature feature);
}
