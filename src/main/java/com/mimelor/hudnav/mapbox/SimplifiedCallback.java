/*
 * Base for directions-request callbacks that leaves onResponse to subclasses and logs failures,
 * with the stack trace, through Timber.
 */
package com.mimelor.hudnav.mapbox;

import com.mapbox.api.directions.v5.models.DirectionsResponse;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public abstract class SimplifiedCallback implements Callback<DirectionsResponse> {

  @Override
  public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
    Timber.e(throwable, throwable.getMessage());
  }
}
