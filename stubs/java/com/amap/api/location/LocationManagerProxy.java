// Stand-in for the AMap location SDK (no registry serves it): asks the device's own LocationManager
// for fixes (its network provider) and hands them on as AMapLocation, on the
// main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager mLocationManager;
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Fixes at most every minTime ms and minDistance metres. The provider name is the SDK's own
     * ("lbs"); the device's network provider stands for it.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener deviceListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        mListeners.put(listener, deviceListener);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, deviceListener,
                Looper.getMainLooper());
    }

    /** The caller only turns GPS off, which the stand-in never uses. */
    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener deviceListener = mListeners.remove(listener);
        if (deviceListener != null) {
            mLocationManager.removeUpdates(deviceListener);
        }
    }

    public void destroy() {
        for (LocationListener deviceListener : mListeners.values()) {
            mLocationManager.removeUpdates(deviceListener);
        }
        mListeners.clear();
    }
}
