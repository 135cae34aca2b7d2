// Stand-in for the Mapbox Maps SDK's MapboxMap: keeps the camera position it was given.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;

public class MapboxMap {

    private CameraPosition cameraPosition;

    MapboxMap() {
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
