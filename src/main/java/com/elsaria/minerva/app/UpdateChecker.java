package com.elsaria.minerva.app;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Updates the stored device position. MainActivity starts it while no position is settled; the
 * first fix is stored through AppPreferences (which marks the position settled) and the location
 * client is stopped. Requests then send that position as X-LOCATION.
 */
public class UpdateChecker implements BDLocationListener {
    private static UpdateChecker instance;
    private Context context;
    private LocationClient locationClient;

    public static UpdateChecker getInstance() {
        if (instance == null) instance = new UpdateChecker();
        return instance;
    }

    private UpdateChecker() {
    }

    public UpdateChecker with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void start() {
        if (locationClient == null) {
            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(this);
            locationClient.setLocOption(new LocationClientOption());
        }
        locationClient.start();
    }

    /**
     * Safe to call when start was never called.
     */
    public void stop() {
        if (locationClient != null) locationClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) return;
        AppPreferences.getInstance().setLatitude((float) location.getLatitude());
        AppPreferences.getInstance().setLongitude((float) location.getLongitude());
        stop();
    }
}
