// Stand-in for the AMap map SDK's com.amap.api.maps.model.Poi (not served): called members only.
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a place's name, coordinate and id through a Parcel; unlike AMap's Poi, only the
 * coordinate has a getter.
 */
public class Poi implements Parcelable {
    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(coordinate, flags);
        dest.writeString(poiId);
    }

    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            String name = in.readString();
            LatLng coordinate = in.readParcelable(LatLng.class.getClassLoader());
            return new Poi(name, coordinate, in.readString());
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
