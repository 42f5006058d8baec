/*
 * Implements LocationProvider on top of a single AMapLocationClient created in the constructor.
 * Most calls pass straight to that client. Callbacks are unwrapped to the adapter listener each
 * LocationCallback holds, so setListener and removeListener must receive the same callback object.
 * setCellParams ignores its argument and starts locating, and getLastLocation consults the
 * LocationUtils switch before touching the client.
 */
package com.zaltatro.common.location.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.utils.DebugLog;

public class LocationClientImpl implements LocationProvider {
    private AMapLocationClient client = null;
    private Context context;

    public LocationClientImpl(Context c) {
        client = new AMapLocationClient(c);
        context=c;
    }

    @Override
    public void stop() {
        client.stopLocation();
    }

    @Override
    public void setOption(LocationOptions option) {
        client.setLocationOption(option.toAMapOption());
    }

    @Override
    public void setListener(LocationCallback listener) {
        // A null callback is passed on as a null listener.
        client.setLocationListener(listener == null ? null : listener.getListener());
    }

    /**
     * The AMap client takes no cell parameters; this is the call that starts locating, which every
     * caller makes last, after the option and the listener.
     */
    @Override
    public void setCellParams(CellParams cellParams) {
        client.startLocation();
    }

    @Override
    public void removeListener(LocationCallback listener) {
        // Works only when given the same LocationCallback that was set, since its held adapter is
        // what the client registered.
        client.unRegisterLocationListener(listener == null ? null : listener.getListener());
    }

    @Override
    public void destroy() {
        client.onDestroy();
    }

    @Override
    public boolean isStarted() {
        return client.isStarted();
    }

    @Override
    public void stopAssistant() {
        client.stopAssistantLocation();
    }

    @Override
    public LocationResult getLastLocation() {
        // With the switch on, returns null when the client has no cached fix, otherwise that fix
        // wrapped in an AMapLocationResult.
        if (LocationUtils.isLocationEnabled()) {
            AMapLocation lastKnownLocation = client.getLastKnownLocation();
            return lastKnownLocation == null ? null : new AMapLocationResult(lastKnownLocation);
        }else{
            DebugLog.debug("KGLocation","检查权限，但是此时不允许使用地理位置权限: " + Log.getStackTraceString(new Throwable()));
            // With the switch off, this returns a non-null result wrapping a blank GPS-provider
            // Location. Its coordinates keep Location's defaults of 0, so callers cannot use a
            // null check to tell that no real fix exists.
            AMapLocation locatio=new AMapLocation(new Location(LocationManager.GPS_PROVIDER));

            return new AMapLocationResult(locatio);
        }
    }
}
