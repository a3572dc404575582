package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's LatLng (no registry serves it): a point given by latitude and
 * longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
