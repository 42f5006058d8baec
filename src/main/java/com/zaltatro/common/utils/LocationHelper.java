/*
 * Runs a one-shot location request through a LocationProvider. On success it stores the
 * coordinates and area code in FmSettings, posts a LocationUpdateEvent on EventBus and saves
 * LocationCache. getInstance destroys any previous helper and builds a new one, and startLocation
 * records the callback and hands options to the provider. Once onLocation delivers a result, it
 * destroys the helper. Each instance therefore serves a single result, and the next request needs
 * another getInstance call.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.fxdialog.event.LocationUpdateEvent;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationListener;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationOptions.LocationAccuracy;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.module.fm.FmSettings;

import de.greenrobot.event.EventBus;

/**
 * 定位
 */
public class LocationHelper extends LocationListener {

    private static volatile LocationHelper instance;
    private LocationProvider locationClient = null;
    private LocationOptions clientOption = null;
    private Context context = KGCommonApplication.getContext();
    private LocationCallback callback;
    

    public interface LocationCallback {
        public void onLocationResult(LocationResult result);
    }

    /**
     * Configures a high-accuracy, address-resolving, single-shot request and registers this helper
     * as the provider's listener.
     */
    private LocationHelper() {
        locationClient = new LocationClientImpl(context);
        clientOption = new DefaultLocationOption();
        if (DebugLog.isDebug)
            DebugLog.log("zhpu_client", getClass().getName() + " " + locationClient.toString());
        clientOption.setLocationMode(LocationAccuracy.Hight_Accuracy);
        clientOption.setNeedAddress(true);
        clientOption.setOnceLocation(true);
        locationClient.setListener(this);
    }

    /**
     * 设置定位模式
     * @param locationMode LocationAccuracy枚举类型
     */
    public void setLocationMode(LocationAccuracy locationMode) {
        if(clientOption!=null){
            clientOption.setLocationMode(locationMode);
        }
    }
    
    /**
     * Each call tears down the existing helper and builds a fresh one. An older reference held by
     * a caller then has a null client, so startLocation on it does nothing.
     */
    public static LocationHelper getInstance() {
        if(instance!=null)
            instance.destroy();
        instance = new LocationHelper();
        return instance;
    }
    
    /**
     * 开始定位
     */
    public synchronized void startLocation(LocationCallback callback,CellParams cellParams) {
        if (DebugLog.isDebug)
            DebugLog.log("zhpu_loacation", "start location");
        // Only the most recent callback is kept, so an earlier caller waiting on this instance
        // stops receiving the result.
        this.callback = callback;
        if (locationClient != null) {
            // Only the options and cell parameters are passed to the provider here; no other call
            // is made on it.
            locationClient.setOption(clientOption);
            locationClient.setCellParams(cellParams);
        }
    }

    /**
     * 定位结果回调
     */
    @Override
    public void onLocation(LocationResult result) {
        // The callback runs before anything is stored, and it receives null or failed results as
        // well.
        if(callback != null ){
            callback.onLocationResult(result);
        }
        if(result!=null){
            // Only error code 0 counts as success. Latitude and longitude are narrowed to float
            // for FmSettings, while LocationCache receives the double values.
            if(result.getErrorCode() == 0){
                FmSettings.getInstance().putFloat("latitude_gd", (float)result.getLatitude());
                FmSettings.getInstance().putFloat("longitude_gd", (float)result.getLongitude());
                FmSettings.getInstance().putString("adcode_gd", result.getAdCode());

                //发出一个定位改变通知
                EventBus.getDefault().post(new LocationUpdateEvent(result.getAddress(), result.getCityCode()));
                
                LocationCache.saveCache(result.getLongitude(), result.getLatitude(), result.getProvince(),
                        result.getCity(), result.getCityCode());
            }
        }
        // Every result, failed or not, ends this instance, releasing the provider and dropping the
        // callback.
        destroy();
    }

    /**
     * 销毁
     */
    public synchronized void destroy() {
        if (DebugLog.isDebug) {
            DebugLog.log("zhpu_location", "location 销毁");
        }
        if (DebugLog.isDebug)
            DebugLog.log("zhpu_locaiton_dis", instance.getClass().getName() + "  onDestory");
        callback = null;
        if (locationClient != null) {
            locationClient.stop();
            locationClient.destroy();
            locationClient = null;
            clientOption = null;
        }
        // Clears the shared reference, so the next getInstance call creates a helper without
        // destroying one first.
        instance = null;
    }

}
