/*
 * Bridges the AMap listener to app code. Each LocationCallback owns one adapter listener, which
 * wraps every AMapLocation in an AMapLocationResult. The adapter passes that result to the
 * subclass's onLocation first and then to AudioAdLocationSink.update.
 */
package com.zaltatro.common.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import com.zaltatro.common.location.amap.AMapLocationResult;
import com.zaltatro.framework.audioad.model.data.AudioAdLocationSink;

public abstract class LocationCallback{
    /**
     * Created once per callback, so the listener given to a client when adding is the same
     * instance that is later unregistered.
     */
    private final AMapLocationListener listener = new LocationListenerAdapter(this);

    private static class LocationListenerAdapter implements AMapLocationListener {
        LocationCallback callback;

        public LocationListenerAdapter(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            callback.dispatchLocation(new AMapLocationResult(aMapLocation));
        }
    }

    public AMapLocationListener getListener() {
        return listener;
    }

    public abstract void onLocation(LocationResult result);

    private void dispatchLocation(LocationResult result){
        onLocation(result);
        // 同时把定位结果交给音频广告模块
        AudioAdLocationSink.update(result);
    }
}
