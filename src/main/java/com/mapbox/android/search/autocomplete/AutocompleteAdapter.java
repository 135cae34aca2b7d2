/*
 * Feeds a dropdown list with geocoding features that its filter delivers. getFilter lazily creates
 * one AutocompleteFilter bound to this adapter. Its onChanged replaces the list and redraws the
 * rows, while onInvalidated only invalidates the views and keeps the last list.
 */
package com.mapbox.android.search.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.util.List;

/**
 * Basic implementation of an adapter that takes {@link CarmenFeature} elements.
 */
public class AutocompleteAdapter extends BaseAdapter implements Filterable, AutocompleteFilter.OnPublishResults {

  /**
   * Internal objects and variables.
   */
  private final Context context;
  private List<CarmenFeature> features;
  private AutocompleteFilter filter;

  public AutocompleteAdapter(Context context) {
    this.context = context;
  }

  @Override public int getCount() {
    // Before the first onChanged the list is null, so the count is zero and no rows are shown.
    return features == null ? 0 : features.size();
  }

  @Override public CarmenFeature getItem(int position) {
    return features.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      // Rows are recycled, and only their text is replaced. The platform one-line dropdown layout
      // is a plain TextView, which the cast below relies on.
      view = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }
    ((TextView)view).setText(getItem(position).text());
    return view;
  }

  @Override public Filter getFilter() {
    if (filter == null) {
      // Created once and cached, so every query goes through the same filter and its proximity
      // setting.
      filter = new AutocompleteFilter(this);
    }
    return filter;
  }

  @Override public void onChanged(List<CarmenFeature> results) {
    // Replaces the whole list with the latest results; the rows redraw from it.
    features = results;
    notifyDataSetChanged();
  }

  @Override public void onInvalidated() {
    notifyDataSetInvalidated();
  }
}
