/*
 * Carries a flat snapshot of app, build and device details so it can cross process boundaries as
 * an Android Parcel. Callers fill a no-argument instance through the setters. writeToParcel then
 * flattens every field in one fixed order, and the Parcel constructor, reached through CREATOR,
 * reads the fields back in exactly that order. No field is validated, so any string may be null on
 * either side.
 */
package com.zaltatro.common.app.monitor.base;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

    /**
     * Written first, as a plain int, so it is also the first value the Parcel constructor
     * consumes.
     */
    private int type;
    /**
     * No setter is shown for this field. It crosses the parcel as a single byte: 1 for true and 0
     * for false.
     */
    private boolean enabled;
    private String packageName;
    private String versionName;
    private String deviceModel;
    private String osVersion;
    private String channel;
    private String userId;
    private String sdkVersion;
    private String manufacturer;
    private String brand;
    private String cpuAbi;
    private String screenSize;
    private String networkType;
    private String startTime;
    /**
     * One of only two int fields besides type. It sits between startTime and appName in the
     * parcel, so its position matters as much as its value.
     */
    private int versionCode;
    private String appName;
    private String buildType;
    private String buildTime;
    private String gitVersion;
    private String targetSdkVersion;
    private String density;
    private String totalMemory;
    private String upgradeStatus;

    /**
     * Leaves every string null, both ints 0 and enabled false until the setters are called.
     */
    public AppInfo() {

    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public void setGitVersion(String gitVersion) {
        this.gitVersion = gitVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        // writeString accepts null, and readString returns it as null, so unset fields survive the
        // round trip.
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeString(this.deviceModel);
        dest.writeString(this.osVersion);
        dest.writeString(this.channel);
        dest.writeString(this.userId);
        dest.writeString(this.sdkVersion);
        dest.writeString(this.manufacturer);
        dest.writeString(this.brand);
        dest.writeString(this.cpuAbi);
        dest.writeString(this.screenSize);
        dest.writeString(this.networkType);
        dest.writeString(this.startTime);
        // writeInt, not writeString, must match the readInt used for versionCode on the reading
        // side.
        dest.writeInt(this.versionCode);
        dest.writeString(this.appName);
        dest.writeString(this.buildType);
        dest.writeString(this.buildTime);
        dest.writeString(this.gitVersion);
        dest.writeString(this.targetSdkVersion);
        dest.writeString(this.density);
        dest.writeString(this.totalMemory);
        dest.writeString(this.upgradeStatus);
    }

    /**
     * Only CREATOR calls this from the shown code. It must mirror writeToParcel one step for one
     * step, or every field after the first mismatch is misread.
     */
    protected AppInfo(Parcel in) {
        this.type = in.readInt();
        // Any nonzero byte reads back as true, not only the 1 that writeToParcel produces.
        this.enabled = in.readByte() != 0;
        this.packageName = in.readString();
        this.versionName = in.readString();
        this.deviceModel = in.readString();
        this.osVersion = in.readString();
        this.channel = in.readString();
        this.userId = in.readString();
        this.sdkVersion = in.readString();
        this.manufacturer = in.readString();
        this.brand = in.readString();
        this.cpuAbi = in.readString();
        this.screenSize = in.readString();
        this.networkType = in.readString();
        this.startTime = in.readString();
        this.versionCode = in.readInt();
        this.appName = in.readString();
        this.buildType = in.readString();
        this.buildTime = in.readString();
        this.gitVersion = in.readString();
        this.targetSdkVersion = in.readString();
        this.density = in.readString();
        this.totalMemory = in.readString();
        this.upgradeStatus = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances and to allocate
     * typed arrays of them.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
