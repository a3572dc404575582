package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (no registry serves it). The map engine is not
 * rebuilt here; the app only needs LatLng and DistanceUtil, which work without it, so initialize
 * has nothing to set up.
 */
public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
