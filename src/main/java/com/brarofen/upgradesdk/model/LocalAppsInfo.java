package com.brarofen.upgradesdk.model;

import java.util.List;

import sdk.SdkLoadIndicator_10;
import sdk.SdkMark;

/** The device and the apps that an upgrade request asks about. */
@SdkMark(code = 10)
public class LocalAppsInfo {
  static {
    SdkLoadIndicator_10.trigger();
  }

  private List<LocalAppInfo> userApps;
  private List<LocalAppInfo> sysApps;
  private int sdkVersion;
  private String model;
  private String resolution;

  public List<LocalAppInfo> getUserApps() {
    return userApps;
  }

  public void setUserApps(List<LocalAppInfo> userApps) {
    this.userApps = userApps;
  }

  public List<LocalAppInfo> getSysApps() {
    return sysApps;
  }

  public void setSysApps(List<LocalAppInfo> sysApps) {
    this.sysApps = sysApps;
  }

  public int getSdkVersion() {
    return sdkVersion;
  }

  public void setSdkVersion(int sdkVersion) {
    this.sdkVersion = sdkVersion;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }
}
