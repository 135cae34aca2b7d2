package com.mapbox.android.search.storage;

import android.support.annotation.NonNull;

import com.mapbox.android.search.history.SearchEntry;

import java.util.List;

/**
 * Basic interface for the {@link SearchEntry} storing functionality.
 */
public interface HistoryStorage {

  /**
   * Adds a new result to be stored as a {@link SearchEntry} object.
   *
   * @param result to get added.
   */
  void addResult(SearchEntry result);

  /**
   * Queries a collection of the latest {@link SearchEntry}s from the storage mechanism in place.
   *
   * @return a list of entries ordered indirectly by added date.
   */
  @NonNull
  List<SearchEntry> getLatestSearches();

  /**
   * Simply clears the storage.
   */
  void clearStorage();

  /**
   * An integer for the max limit of the absolute storage size.
   *
   * @return a positive integer which represents the maximum storage space for {@link SearchEntry} objects.
   */
  int getCapacity();
}
