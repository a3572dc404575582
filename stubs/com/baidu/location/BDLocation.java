package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (no registry serves it): one fix, as
 * LocationClient delivers it. The province is null when the address was not asked for.
 */
public class BDLocation {

    private final String province;

    BDLocation(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }
}
