package com.mapbox.android.search.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mapbox.android.search.history.SearchEntry;
import com.mapbox.api.geocoding.v5.models.GeocodingAdapterFactory;
import com.mapbox.geojson.BoundingBox;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.gson.BoundingBoxDeserializer;
import com.mapbox.geojson.gson.GeometryDeserializer;
import com.mapbox.geojson.gson.PointDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This implementation uses Android {@link SharedPreferences} for storing the latest search elements.
 * The max number of elements to be saved is limited to a value defined in {@link #CAPACITY}.
 * <p>
 * The collection of entries is stored as a single JSON string.
 */
public class PreferencesHistoryStorage implements HistoryStorage {

  /**
   * The storage key of the latest searches.
   */
  private static final String KEY_LATEST_SEARCHES = "com.mapbox.android.search.KEY_LATEST_SEARCHES";
  /**
   * The name of the shared preferences file.
   */
  private static final String KEY_PREFERENCES = "com.mapbox.android.search.KEY_PREFERENCES";
  /**
   * An optional tag for logging purposes.
   */
  private static final String LOG_TAG = "PreferencesHistory";
  /**
   * The artificial parsing layer between searches and the shared preferences entity for stored values.
   */
  private final Gson decoder;
  /**
   * Instance variables
   */
  private final SharedPreferences preferences;

  /**
   * This capacity is what sets how much memory a user wants to allocate for history data. Increase it to make
   * history capacity higher.
   */
  private final int CAPACITY = 10;

  /**
   * MODE_PRIVATE keeps the preferences file to this app. The GeoJSON deserializers and the
   * geocoding adapter factory let stored entries read back into their model types.
   */
  public PreferencesHistoryStorage(Context context) {
    preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);

    // Build the deserialization object
    decoder = new GsonBuilder()
            .registerTypeAdapter(Point.class, new PointDeserializer())
            .registerTypeAdapter(Geometry.class, new GeometryDeserializer())
            .registerTypeAdapter(BoundingBox.class, new BoundingBoxDeserializer())
            .registerTypeAdapterFactory(GeocodingAdapterFactory.create())
            .create();
  }

  @Override public void addResult(SearchEntry entry) {
    // Each call reads and rewrites the whole JSON list. With a capacity of 10, adding an 11th
    // entry drops index 0, the oldest, so the 10 most recent stay in insertion order.
    ArrayList<SearchEntry> storedList = getStoredList(KEY_LATEST_SEARCHES);

    // Adds a given result and checks if the max amount of it is reached (see getCapacity())
    storedList.add(entry);
    if (storedList.size() > getCapacity()) {
      // Remove the oldest result to make room by leveraging the fact that this collection type keeps entries in order.
      storedList.remove(0);
    }

    // Use the internal storing function to encode and save the list
    storeList(KEY_LATEST_SEARCHES, storedList);
  }

  @NonNull @Override public List<SearchEntry> getLatestSearches() {
    return getStoredList(KEY_LATEST_SEARCHES);
  }

  @Override public void clearStorage() {
    SharedPreferences.Editor editor = preferences.edit();
    // Removes only the search key; the preferences file itself stays.
    editor.remove(KEY_LATEST_SEARCHES);

    // apply updates the in-memory value at once and writes to disk in the background, so a read
    // right after sees the cleared list.
    editor.apply();
  }

  private ArrayList<SearchEntry> getStoredList(String key) {
    // A missing key yields null, which is handled the same way as an empty string below.
    String encoded = preferences.getString(key, null);
    Log.d(LOG_TAG, String.format("Encoded: %s", encoded));

    if (TextUtils.isEmpty(encoded)) {
      // Return a brand new array for the given key.
      return new ArrayList<>();
    }

    // An actual representation of the ArrayList<class> for the deserializer to know what to return.
    Type type = new TypeToken<ArrayList<SearchEntry>>() {
    }.getType();
    // The TypeToken makes Gson return an ArrayList, which addResult can append to and trim in
    // place.
    return decoder.fromJson(encoded, type);
  }

  private void storeList(String key, List<SearchEntry> entries) {
    // The same Gson instance encodes and decodes, so the written and read formats match.
    String toEncode = decoder.toJson(entries);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, toEncode);

    editor.apply();
  }

  @Override public int getCapacity() {
    // Fixed at 10; addResult trims the stored list to this size.
    return CAPACITY;
  }
}
