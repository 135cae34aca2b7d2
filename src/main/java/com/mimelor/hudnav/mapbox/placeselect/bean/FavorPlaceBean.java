/*
 * An immutable saved place. The name, address, latitude and longitude are set once by the
 * constructor and only read through getters, since the class has no setters.
 */
package com.mimelor.hudnav.mapbox.placeselect.bean;

/**
 * A saved place, stored as JSON by FavorPlaceBeanUtils.
 */
public class FavorPlaceBean {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public FavorPlaceBean(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
