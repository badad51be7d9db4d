// Plain stand-in for the AMap location service (a device service, not rebuilt): see LocationManagerProxy.
package com.amap.api.location;

import android.location.Location;

/** A place that LocationManagerProxy reports, with the outcome of finding it. */
public class AMapLocation extends Location {

    /** The outcome of finding a place: 0 when it was found. */
    public static class Outcome {
        private final int errorCode;

        Outcome(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final Outcome outcome;

    AMapLocation(double latitude, double longitude, int errorCode) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
        outcome = new Outcome(errorCode);
    }

    public Outcome getAMapException() {
        return outcome;
    }
}
