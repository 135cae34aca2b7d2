package com.mapbox.android.search.cache;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model to hold all the cache required values.
 */
public class AndroidHttpCache implements HttpCache {

  /**
   * Defines the location where the cache lies:
   * <ul>
   * <li>CACHE_PRIVATE</li>
   * <li>CACHE_EXTERNAL</li>
   * </ul>
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef( {CACHE_PRIVATE, CACHE_EXTERNAL})
  public @interface CachingMode {
  }
  public static final int CACHE_PRIVATE = 1;
  public static final int CACHE_EXTERNAL = 2;
  private static final String CACHE_FOLDER = "com-mapbox-search";
  /**
   * 1024 * 1024 bytes is 1 MiB; getSize reports this as the cache limit.
   */
  private static final int CACHE_SIZE = 1024 * 1024;
  private File path;

  public AndroidHttpCache(Context context, @CachingMode int mode) {
    // Both modes use the same subfolder name; only the parent directory differs, the app's
    // internal cache dir or its external one.
    if (mode == CACHE_PRIVATE) {
      this.path = new File(context.getCacheDir(), CACHE_FOLDER);
    } else if (mode == CACHE_EXTERNAL) {
      this.path = new File(context.getExternalCacheDir(), CACHE_FOLDER);
    }
  }

  /**
   * Creates the {@link File} path to where the cache will lie.
   *
   * @return a Android {@link File} cache path.
   */
  @Override
  @NonNull
  public String getPath() {
    // Returns the folder chosen at construction.
    return path.getPath();
  }

  /**
   * Returns the disk space that can be used to store calls' cache in the device.
   *
   * @return disk space available in bytes.
   */
  @Override
  public long getSize() {
    return CACHE_SIZE;
  }
}
