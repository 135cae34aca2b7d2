package com.mapbox.android.search.autocomplete;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Basic implementation of a custom {@link android.support.v7.widget.AppCompatAutoCompleteTextView} for
 * auto completion user's query needs using the Mapbox Geocoding API.
 * <p>
 * Uses {@link AutocompleteAdapter} to keep track of the {@link com.mapbox.api.geocoding.v5.models.CarmenFeature}
 * results.
 */
public class MapboxAutocompleteView
        extends AppCompatAutoCompleteTextView
        implements View.OnTouchListener, AdapterView.OnItemClickListener, TextWatcher {

  private final static String LOG_TAG = "MapboxAutocompleteView";
  private static final int DEFAULT_NUMBER_OF_LINES = 1;
  private AutocompleteAdapter adapter = null;
  private ArrayList<String> textHistory = null;
  private OnFeatureClickListener listener;

  public MapboxAutocompleteView(Context context) {
    super(context);
    initialize(context);
  }

  public MapboxAutocompleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public MapboxAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  public void setFeatureClickListener(OnFeatureClickListener listener) {
    this.listener = listener;
  }

  public void updateProximity(Location location) {
    // getFilter creates the filter on its first call, so proximity can be set before any text is
    // typed.
    if (adapter.getFilter() instanceof AutocompleteFilter) {
      ((AutocompleteFilter)adapter.getFilter()).updateProximity(location);
    }
  }

  /**
   * Initializes all needed variables and attaches listeners to internal components.
   *
   * @param context which will make it possible to create an {@link AutocompleteAdapter}.
   */
  private void initialize(Context context) {
    adapter = new AutocompleteAdapter(context);
    setAdapter(adapter);
    // Keeps the input to a single line.
    setLines(DEFAULT_NUMBER_OF_LINES);
    setOnItemClickListener(this);
    setOnTouchListener(this);
    addTextChangedListener(this);
  }

  // Called when an item is selected from the list of auto complete suggestions.
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position indexes into the features list that onChanged last delivered to the adapter.
    CarmenFeature feature = ((AutocompleteAdapter)getAdapter()).getItem(position);
    // setText fires onTextChanged, so the selected text is added to textHistory before the history
    // is read below.
    setText(feature.text());

    if (listener != null) {
      listener.onFeatureClicked(feature);
    }

    // Getting the text history buffer is here only to be able to log what a user typed before
    // selecting the item from the list.
    String typed = textHistory.get(textHistory.size() - 3);
    Log.d(LOG_TAG, String.format(Locale.getDefault(), "You typed '%s' and selected item #%d", typed, position + 1));
    // Clearing means the next query's first text change is recorded unconditionally.
    textHistory.clear();
  }

  // Called when a touch is registered on the device's view.
  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    Log.d(LOG_TAG, "Touched.");
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }

  // TextWatcher methods to keep track of the writing happening on this view.
  @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Unused.
  }

  /**
   * Records each text state in order, skipping a change equal to the last entry, so consecutive
   * duplicates never appear.
   */
  @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    if (textHistory == null) {
      textHistory = new ArrayList<>();
    }

    String changedTo = charSequence.toString();
    // The first entry has nothing to compare against.
    if (textHistory.isEmpty()) {
      textHistory.add(changedTo);
      return;
    }

    if (!textHistory.get(textHistory.size() - 1).equals(changedTo)) {
      textHistory.add(changedTo);
    }
  }

  @Override public void afterTextChanged(Editable editable) {
    // Unused.
  }
}
