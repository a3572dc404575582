package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (no registry serves it): one fix, as
 * LocationClient delivers it. The province is null when the address was not asked for.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;

    BDLocation(double latitude, double longitude, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }
}
