package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (no registry serves it, and there is no
 * device to locate here). The fix comes from a setting: the system property
 * {@code minerva.location.province} names the province where the device is taken to be, and
 * {@code minerva.location.latlng} ("latitude,longitude") its position.
 * start() and requestLocation() post one fix to the registered listeners on the main thread,
 * while the client is started; with both properties unset there is no fix and nothing is delivered.
 * The province is filled only when the option asks for the address. stop() drops a fix not yet
 * delivered.
 */
public class LocationClient {

    public static final String PROVINCE_PROPERTY = "minerva.location.province";
    public static final String LATLNG_PROPERTY = "minerva.location.latlng";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            String province = System.getProperty(PROVINCE_PROPERTY);
            String latLng = System.getProperty(LATLNG_PROPERTY);
            if (!started || (province == null && latLng == null)) {
                return;
            }
            String[] position = latLng == null ? new String[]{"0", "0"} : latLng.split(",");
            BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
                    Double.parseDouble(position[1].trim()), option.needAddress ? province : null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void requestLocation() {
        if (started) {
            handler.removeCallbacks(deliver);
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
