/*
 * Requests the device location through a location client and reports it to one LocationEvents
 * listener, keeping the last result in a shared-preferences history. requestLocationWithOptions
 * checks permission and builds a client with the given or default options; its callback picks a
 * result, stores latitude, longitude and city, saves the history, notifies the listener and fills
 * LocationCache. A failed fix falls back to the saved history, which is reported as a success, and
 * only with no history is the failure reported and locationFailed set. After each callback the
 * client is destroyed, so the next request builds a new client and options.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.amap.AMapLocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

public class LbsLocationManager {
    private LocationOptions locationOptions;
    private LocationProvider locationClient;
    private LocationEvents.LocationListener listener;
    private float latitude = 0;
    private float longitude = 0;
    private String cityName;
    private int requestMode = 0;
    private boolean locating = false;

    //是否完全定位失败
    public boolean locationFailed = false;

    /**
     * Used for default options built later, and pushed into the current options by
     * setContinuousLocation.
     */
    public boolean continuousLocation = true;

    /**
     * Last error code from the client callback, passed to the listener on success. When history is
     * used after a failure, this still holds the nonzero failing code.
     */
    private int errorCode;
    private static volatile LbsLocationManager instance;
    private Context appContext;
    /**
     * Static, assigned in the constructor from the application context.
     */
    private static SharedPreferences historyPrefs;
    private static final Object lock = new Object();

    private LbsLocationManager(Context context) {
        appContext = context;
        historyPrefs = appContext.getSharedPreferences("lbs_history", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation under lock. The application context is stored, not the caller's
     * context.
     */
    public static LbsLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new LbsLocationManager(appContext);
                }
            }
        }
        return instance;
    }

    public void setContinuousLocation(boolean isContinuousLocation) {
        continuousLocation = isContinuousLocation;
        // The options are null before the first request and after each result; in that case the
        // flag takes effect when the next default options are built.
        if(locationOptions != null) {
            locationOptions.setContinuous(continuousLocation);
        }
    }

    public void requestLocation(CellParams cellParams) {
        requestLocationWithOptions(null, cellParams);
    }

    public void requestLocationWithOptions(LocationOptions inputOptions, CellParams cellParams) {
        // Without permission the listener, if set, gets fail code 12; this path makes no history
        // fallback.
        if(LocationUtils.canRequestLocation(appContext)) {
            initLocationClient(inputOptions);
            if(locationClient != null) {
                // When a client already exists, initLocationClient does nothing and inputOptions
                // is ignored, but cellParams is still applied to that client.
                locationClient.setCellParams(cellParams);
            }
        }else {
            if(listener != null) {
                listener.onLocationFail(12);
            }
        }
    }

    public boolean hasLocationPermission() {
        return LocationUtils.hasLocationPermission(appContext);
    }

    /**
     * mode true means the result came from saved history, so it is not saved again.
     */
    private void onLocationSuccess(LocationResult location, boolean mode) {
        locating = true;
        LocationEvents.LocationInfo entity = new LocationEvents.LocationInfo();
        entity.city = location.getCity();
        entity.latitude = location.getLatitude();
        entity.longitude = location.getLongitude();
        entity.address = location.getAddress();
        entity.cityCode = location.getCityCode();
        latitude = (float) location.getLatitude();
        longitude = (float) location.getLongitude();
        cityName = location.getCity();
        // The location type goes through a string into an int with a default of 0; for example
        // type 5 becomes "5" and then 5.
        setRequestMode(CommonUtil.parseIntOrDefault(String.valueOf(location.getLocationType()), 0));
        // An empty city is replaced with the saved history city, or an empty string if none is
        // saved.
        if (TextUtils.isEmpty(cityName)) {
            cityName = historyPrefs.getString("lbs_history_city", "");
            entity.city = cityName;
        }
        if (!mode) {//如果不是历史保存的数据，存储下来
            // The error code is stored under "lbs_his" and comes back as the result's error code
            // in loadLocationHistory.
            saveLocationHistory(entity, location.getErrorCode());
        }
        // listener is not null-checked here; the only paths in run from the client callback, which
        // checks it first.
        listener.onLocationSuccess(entity, errorCode);
    }

    private void onLocationFailure(int resultCode) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("lbs", "resultCode:" + resultCode);
        }
        // Saved history is reported as a success before the failure is given up on.
        LocationResult entity = loadLocationHistory();
        if (entity != null) {
            onLocationSuccess(entity, true);
        } else {
            locationFailed = true;
            listener.onLocationFail(resultCode);
        }
    }


    private void saveLocationHistory(LocationEvents.LocationInfo dataStruct,int requestMode) {
        final SharedPreferences.Editor edit = historyPrefs.edit();
        edit.putFloat("lbs_history_longitude", (float) dataStruct.longitude);
        edit.putFloat("lbs_history_latitude", (float) dataStruct.latitude);
        edit.putInt("lbs_his", requestMode);
        edit.putString("lbs_history_city", dataStruct.city);
        edit.putString("lbs_history_citycode", dataStruct.cityCode);
        edit.apply();
    }

    private LocationResult loadLocationHistory() {
        float latitude = historyPrefs.getFloat("lbs_history_latitude", -99999);
        float longitude = historyPrefs.getFloat("lbs_history_longitude", -99999);
        // When no city is saved, a fixed default name is used.
        String cityName = historyPrefs.getString("lbs_history_city", "北京");
        String cityCode = historyPrefs.getString("lbs_history_citycode", "");
        int requestMode = historyPrefs.getInt("lbs_his", -99999);
        // -99999 means never saved; both coordinates must be present for the history to be used.
        if(latitude != -99999 && longitude != -99999) {
            LocationResult result = new AMapLocationResult("");
            result.setLatitude(latitude);
            result.setLongitude(longitude);
            result.setErrorCode(requestMode);
            result.setCity(cityName);
            result.setCityCode(cityCode);
            return result;
        }else {
            return null;
        }
    }

    public void setLocationListener(LocationEvents.LocationListener kgSdkLocationListener) {
        listener = kgSdkLocationListener;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    /**
     * Clearing the options as well means the next request builds new options.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.destroy();
            locationClient = null;
        }
        if (locationOptions != null) {
            locationOptions = null;
        }
    }

    private void initLocationClient(LocationOptions inputOptions) {
        // A client is created only when none exists, so a request made while one is pending reuses
        // it.
        if (locationClient == null) {
            locationClient = new LocationClientImpl(appContext);
            if (inputOptions != null) {
                locationOptions = inputOptions;
            } else {
                locationOptions = new DefaultLocationOption();
                locationOptions.setNeedAddress(true);
                // The client is asked to update every 1000 ms.
                locationOptions.setInterval(1000L);
                locationOptions.setCacheEnabled(false);
                locationOptions.setWifiScanEnabled(true);
                locationOptions.setContinuous(continuousLocation);
                locationOptions.setLocationMode(LocationOptions.LocationAccuracy.Battery_Saving);
            }
            locationClient.setOption(locationOptions);
            locationClient.setListener(new LocationCallback() {
                @Override
                public void onLocation(LocationResult resultEntity) {
                    if (listener != null) {
                        errorCode = resultEntity.getErrorCode();
                        // Error code 0 is the only success case; any other code goes to
                        // onLocationFailure.
                        if (errorCode == 0) {
                            LocationResult tempResult;
                            // An empty city is replaced with the client's last location when that
                            // has a city; otherwise the new result is kept.
                            if (TextUtils.isEmpty(resultEntity.getCity())) {
                                //城市为空时改用客户端最后一次的位置
                                tempResult = locationClient.getLastLocation();
                                if (tempResult == null || TextUtils.isEmpty(tempResult.getCity())) {
                                    tempResult = resultEntity;
                                }
                            } else {
                                tempResult = resultEntity;
                            }
                            // The listener is notified before LocationCache is written; the cache
                            // takes longitude first, then latitude.
                            onLocationSuccess(tempResult, false);
                            //缓存位置信息
                            LocationCache.saveCache(tempResult.getLongitude(), tempResult.getLatitude(), tempResult.getProvince(), tempResult.getDistrict(), tempResult.getCity());
                        } else {
                            //定位失败
                            onLocationFailure(errorCode);
                        }
                    }
                    // Runs after every callback, even when no listener is set, so the client is
                    // dropped after the first result it delivers.
                    stopLocation();
                }
            });
        }
    }

}
