/*
 * Stand-in for the Baidu location SDK (com.baidu.location): there is no positioning here.
 * After start(), the registered listeners get one location on the main thread: the one a test
 * set with setLocation(...), or else a location without a fix (no address, see BDLocation).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    /** For tests: the place every LocationClient reports from now on; null for no fix. */
    public static synchronized void setLocation(BDLocation location) {
        testLocation = location;
    }

    private static synchronized BDLocation currentLocation() {
        return testLocation != null ? testLocation : new BDLocation();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The options are ignored here, unlike the SDK, which applies them to its location requests.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
