/*
 * Keeps one shared record of the newest location fix from the platform's GPS and network
 * providers. startLocation seeds that record from each enabled provider's last known fix and then
 * registers one listener for each enabled provider. Every fix, whether seeded or live, goes
 * through keepIfNewer, which keeps the later one by timestamp. Other classes read the record
 * through getLastLocation, which stays null until a fix arrives.
 */
package com.mimelor.hudnav.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mimelor.hudnav.MyApplication;

/**
 * Listens to the platform's GPS and network providers and keeps the newest fix.
 */
public class MyLocationManager {
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static MyLocationManager instance;
    private Location lastLocation;

    public static MyLocationManager getInstance() {
        if (instance == null) {
            instance = new MyLocationManager();
        }
        return instance;
    }

    private MyLocationManager() {
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            keepIfNewer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Needs ACCESS_FINE_LOCATION; each enabled provider's last known fix seeds the newest one.
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                keepIfNewer(lm.getLastKnownLocation(provider));
                // Updates come at most every 1000 ms, with no minimum distance, and are delivered
                // on the main looper, so the listener writes lastLocation on the main thread.
                lm.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            }
        }
    }

    private void keepIfNewer(Location location) {
        // Null fixes are dropped, such as a provider with no last known fix. On a tie in time the
        // incoming fix wins. For example, a GPS fix stamped 5000 stays when a network fix stamped
        // 4000 arrives after it.
        if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
            lastLocation = location;
        }
    }

    /**
     * The newest fix, or null before the first one.
     */
    public Location getLastLocation() {
        return lastLocation;
    }
}
