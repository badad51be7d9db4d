// Plain stand-in for the AMap location service (a device service, not rebuilt): see LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

/** Hears the places that LocationManagerProxy reports. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
