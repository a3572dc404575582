package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (no registry serves it): receives the
 * fixes of a LocationClient.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
