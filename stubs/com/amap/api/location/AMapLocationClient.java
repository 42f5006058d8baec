/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. The stand-in has no location source: each start reports one failed fix
 * (errorCode ERROR_CODE_FAILURE_LOCATION) to the listeners on the main thread, and there is no
 * last known fix.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
                failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                failed.setErrorInfo("no location source");
                for (AMapLocationListener l : new ArrayList<>(listeners)) {
                    l.onLocationChanged(failed);
                }
                if (option.isOnceLocation()) {
                    started = false;
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void stopAssistantLocation() {
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return null;
    }

    public void onDestroy() {
        started = false;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
