package com.zaltatro.android.musiczone.location;

import com.amap.api.location.AMapLocationClient;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;

/**
 * Asks for one location fix (precise, with the address) and tells the callback once: the fix, or
 * the error code when the fix failed. The client is released after the answer.
 */
public class LocationFetcher {

    private LocationModel.LocationCallback callback;
    private AMapLocationClient client;

    public void setCallback(LocationModel.LocationCallback callback) {
        this.callback = callback;
    }

    public void start(CellParams cellParams) {
        stop();
        final AMapLocationClient locationClient = new AMapLocationClient(KGCommonApplication.getContext());
        client = locationClient;
        locationClient.setLocationOption(new DefaultLocationOption().toAMapOption());
        locationClient.setLocationListener(new LocationCallback() {
            @Override
            public void onLocation(LocationResult result) {
                if (client == locationClient) {
                    stop();
                }
                LocationModel.LocationCallback target = callback;
                if (target == null) {
                    return;
                }
                if (result != null && result.getErrorCode() == 0) {
                    target.onLocationResult(LocationModel.LocationData.from(result), result.getLocationType());
                } else {
                    target.onLocationError(result == null ? -1 : result.getErrorCode());
                }
            }
        }.getListener());
        locationClient.startLocation();
    }

    public void stop() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }
}
