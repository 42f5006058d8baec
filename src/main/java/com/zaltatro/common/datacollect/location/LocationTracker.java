/*
 * Gets a single battery-saving location fix, hands it to one callback as plain latitude and
 * longitude, and caches it with its province, city and district. The constructor builds the client
 * and installs a listener, and start() then applies the options and cell parameters. The first
 * result, even a null one, releases the client and clears the callback, so each tracker is
 * single-use. Static helpers measure the distance between two points and convert a point through
 * GeoConverter.
 */
package com.zaltatro.common.datacollect.location;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationListener;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.module.geo.GeoConverter;

class LocationTracker {

    static class LatLng2 {

        public double latitude;
        public double longitude;

    }

    interface LocationCallback {

        void onLocationChanged(LatLng2 latLng);

    }

    private LocationProvider locator;
    private LocationOptions options;
    private LocationCallback listener;

    static float distanceBetween(LatLng2 p1, LatLng2 p2) {
        DPoint dPoint1 = new DPoint(p1.latitude, p1.longitude);
        DPoint dPoint2 = new DPoint(p2.latitude, p2.longitude);
        // Takes the absolute value so callers always get a non-negative distance.
        return Math.abs(CoordinateConverter.calculateLineDistance(dPoint1, dPoint2));
    }

    static LatLng2 convertCoordinate(LatLng2 p) {
        LatLonPoint point = GeoConverter.toLatLonPoint(p.latitude, p.longitude);
        LatLng2 latLng2 = new LatLng2();
        // b() is read as latitude and a() as longitude, so swapping these two lines would
        // transpose every converted point.
        latLng2.latitude = point.b();
        latLng2.longitude = point.a();
        return latLng2;
    }

    LocationTracker() {
        final Context context = KGCommonApplication.getContext();
        locator = new LocationClientImpl(context);
        options = createOptions();
        locator.setListener(new LocationListener() {
            @Override
            public void onLocation(LocationResult result) {
                // A null result or a missing callback skips delivery and caching, but the release
                // below still runs.
                if (listener != null && result != null) {
                    LatLng2 latLng = new LatLng2();
                    latLng.latitude = result.getLatitude();
                    latLng.longitude = result.getLongitude();
                    listener.onLocationChanged(latLng);
                    // The cache takes longitude before latitude, the reverse of the order used for
                    // LatLng2.
                    LocationCache.saveCache(result.getLongitude(), result.getLatitude(), result.getProvince(),
                            result.getCity(), result.getDistrict());
                }
                // Locating stops after the first callback
                release();
            }
        });
    }

    private LocationOptions createOptions() {
        LocationOptions options = new DefaultLocationOption();
        options.setAccuracy(LocationOptions.LocationAccuracy.Battery_Saving);
        options.setOnceLocation(true);
        options.setNeedAddress(false);
        return options;
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public void start() {
        locator.setOption(options);
        locator.setCellParams(CellParams.create("DataCollector"));
    }

    public void stop() {
        release();
    }

    private void release() {
        if (locator != null) {
            locator.stop();
            locator.destroy();
        }
        // Clearing the callback means nothing is delivered after a release, even if the client
        // reports again.
        listener = null;
    }
}
