package com.mapbox.android.search.cache;

import android.support.annotation.NonNull;

/**
 * Basic interface for HttpCache modes.
 */
public interface HttpCache {

  /**
   * Creates the {@link java.io.File} path to where the cache will lie.
   *
   * @return a Android {@link java.io.File} cache path.
   */
  @NonNull
  String getPath();

  /**
   * Returns the disk space that can be used to store calls' cache in the device.
   *
   * @return disk space available in bytes.
   */
  long getSize();
}
