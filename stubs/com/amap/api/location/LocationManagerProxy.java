// Plain stand-in for the AMap location service (a device service, not rebuilt): it does not locate anything. It
// reports the fixed place that the system property "amap.location" names as "latitude,longitude" (by default
// 39.9042,116.4074, central Beijing), once for each request, on the main thread after the request returns.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationManagerProxy {

    private static final String DEFAULT_PLACE = "39.9042,116.4074";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<AMapLocationListener> listening = new CopyOnWriteArraySet<>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** Reports the fixed place to the listener once, unless it is removed first. */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listening.add(listener);
        String[] place = System.getProperty("amap.location", DEFAULT_PLACE).split(",");
        final AMapLocation location = new AMapLocation(Double.parseDouble(place[0].trim()),
                Double.parseDouble(place[1].trim()), 0);
        Log.i("LocationManagerProxy", "reporting the fixed place " + location.getLatitude() + "," + location.getLongitude());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listening.remove(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listening.remove(listener);
    }
}
