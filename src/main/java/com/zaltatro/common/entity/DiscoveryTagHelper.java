package com.zaltatro.common.entity;

/**
 * What the servers are told about the device (DeviceInfoUtils.buildDeviceInfo): platform, OEM,
 * channel, app version, system version and SDK level, model, device and subscriber ids, network
 * type and screen size ("width*height").
 */
public class DiscoveryTagHelper {
    public final String platform;
    public final String oem;
    public final String channel;
    public final String versionCode;
    public final String osVersion;
    public final int sdkVersion;
    public final String model;
    public final String imei;
    public final String imsi;
    public final String network;
    public final String screenSize;

    public DiscoveryTagHelper(String platform, String oem, String channel, String versionCode, String osVersion,
                              int sdkVersion, String model, String imei, String imsi, String network, String screenSize) {
        this.platform = platform;
        this.oem = oem;
        this.channel = channel;
        this.versionCode = versionCode;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.imei = imei;
        this.imsi = imsi;
        this.network = network;
        this.screenSize = screenSize;
    }
}
