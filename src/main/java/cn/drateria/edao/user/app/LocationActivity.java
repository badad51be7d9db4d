package cn.drateria.edao.user.app;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sellavo.library.util.LogUtil;

/**
 * A screen that asks the location service where the phone is when it opens; the place stays null
 * until the service has found it.
 */
public class LocationActivity extends ParentActivity implements AMapLocationListener {

    /** Latitude and longitude of the phone, or null while not known. */
    protected Double geoLat;
    protected Double geoLng;
    private LocationManagerProxy locationManagerProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.requestLocationData("lbs", -1, 15, this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            geoLat = amapLocation.getLatitude();
            geoLng = amapLocation.getLongitude();
            LogUtil.error("定位成功:" + "lat=" + geoLat + ";lng=" + geoLng);
            locationManagerProxy.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onDestroy() {
        locationManagerProxy.removeUpdates(this);
        super.onDestroy();
    }
}
