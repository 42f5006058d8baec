package com.zaltatro.common.monitor;

/**
 * The device's state that the file service's downloads depend on: the network type (see
 * NetworkUtils.getNetworkType), whether a proxy is set, whether the device charges and whether its
 * screen is on. FileServiceReceiver keeps it current from the system's broadcasts.
 */
public class NetworkStateMonitor {
    private volatile int networkType;
    private volatile boolean proxyEnabled;
    private volatile boolean charging;
    private volatile boolean screenOn = true;

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void onScreenOn() {
        screenOn = true;
    }

    public void onScreenOff() {
        screenOn = false;
    }
}
