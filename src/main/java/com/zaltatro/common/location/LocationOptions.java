package com.zaltatro.common.location;

import com.amap.api.location.AMapLocationClientOption;

/** How a LocationProvider locates: how precisely, how often, and what it adds to a fix. */
public class LocationOptions {

    /** The trade between precision and battery. */
    public enum LocationAccuracy { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private LocationAccuracy accuracy = LocationAccuracy.Hight_Accuracy;
    private long interval = 2000;
    private boolean onceLocation;
    private boolean needAddress = true;
    private boolean cacheEnabled = true;
    private boolean wifiScanEnabled = true;

    public void setAccuracy(LocationAccuracy accuracy) {
        this.accuracy = accuracy;
    }

    public void setLocationMode(LocationAccuracy accuracy) {
        setAccuracy(accuracy);
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    /** the time between two fixes, in milliseconds */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Stops after the first fix. */
    public void setOnceLocation(boolean once) {
        this.onceLocation = once;
    }

    /** Keeps locating until stopped (the opposite of once). */
    public void setContinuous(boolean continuous) {
        this.onceLocation = !continuous;
    }

    /** Adds the address (country to street) to each fix. */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedCityInfo(boolean needCityInfo) {
        setNeedAddress(needCityInfo);
    }

    /** May answer with a recent fix kept from before. */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /** Scans the Wi-Fi networks around to place the device. */
    public void setWifiScanEnabled(boolean wifiScanEnabled) {
        this.wifiScanEnabled = wifiScanEnabled;
    }

    /** The same options in the map SDK's form. */
    public AMapLocationClientOption toAMapOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.valueOf(accuracy.name()));
        option.setInterval(interval);
        option.setOnceLocation(onceLocation);
        option.setNeedAddress(needAddress);
        option.setLocationCacheEnable(cacheEnabled);
        option.setWifiScan(wifiScanEnabled);
        return option;
    }
}
