/*
 * Mutable holder for forced-ad settings that ConsoleController fills from a console broadcast
 * Bundle and publishes through ConsoleState.forcedConfig. Unset fields keep Java defaults: 0,
 * false or null. A new instance replaces the old one on each update, so no settings carry over
 * between updates. Several flags have setters but no getters in this class.
 */
package com.qq.e.comm.plugin.f;

import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ForcedAdConfig {
  private String uin;
  private String ttc;
  /**
   * Stays 0 while sspSelf is true, because the controller only calls setAid when self mode is off
   * and the extra is nonzero.
   */
  private long aid;
  private boolean sspSelf;
  /**
   * Only set when the broadcast carries a nonzero value, so 0 means not requested.
   */
  private long unionOnSspAid;
  private boolean unionDebug;
  private boolean sspDebug;
  private boolean unionNoMatch;
  private boolean sspNoFilter;
  private boolean effectAd;
  private boolean splashContract;
  private boolean splashEffect;
  private boolean adxEffect;
  private boolean adxContract;
  private boolean mdpaAd;
  private boolean sspProxy;
  /**
   * Remains null unless self mode is on and the id string passed the digits-and-commas check. A
   * segment that fails to parse is stored as 0.
   */
  private List<Long> sspAidList;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public long getUnionOnSspAid() {
    return unionOnSspAid;
  }

  public void setUnionOnSspAid(long unionOnSspAid) {
    this.unionOnSspAid = unionOnSspAid;
  }

  public void setSspAidList(List<Long> sspAidList) {
    this.sspAidList = sspAidList;
  }


  public boolean isEffectAd() {
    return effectAd;
  }

  public void setEffectAd(boolean effectAd) {
    this.effectAd = effectAd;
  }

  public boolean isSplashContract() {
    return splashContract;
  }

  public void setSplashContract(boolean splashContract) {
    this.splashContract = splashContract;
  }

  public boolean isSplashEffect() {
    return splashEffect;
  }

  public void setSplashEffect(boolean splashEffect) {
    this.splashEffect = splashEffect;
  }

  public void setAdxEffect(boolean adxEffect) {
    this.adxEffect = adxEffect;
  }

  public void setAdxContract(boolean adxContract) {
    this.adxContract = adxContract;
  }

  public void setMdpaAd(boolean mdpaAd) {
    this.mdpaAd = mdpaAd;
  }

  public void setSspSelf(boolean sspSelf) {
    this.sspSelf = sspSelf;
  }

  public boolean isSspProxy() {
    return sspProxy;
  }

  public void setSspProxy(boolean sspProxy) {
    this.sspProxy = sspProxy;
  }

  public String getTtc() {
    return ttc;
  }

  public void setTtc(String ttc) {
    this.ttc = ttc;
  }

  public String getUin() {
    return uin;
  }

  public void setUin(String uin) {
    this.uin = uin;
  }

  public long getAid() {
    return aid;
  }

  public void setAid(long aid) {
    this.aid = aid;
  }

  public void setSspDebug(boolean sspDebug) {
    this.sspDebug = sspDebug;
  }

  public boolean isUnionDebug() {
    return unionDebug;
  }

  public void setUnionDebug(boolean unionDebug) {
    this.unionDebug = unionDebug;
  }

  public void setSspNoFilter(boolean sspNoFilter) {
    this.sspNoFilter = sspNoFilter;
  }

  public boolean isUnionNoMatch() {
    return unionNoMatch;
  }

  public void setUnionNoMatch(boolean unionNoMatch) {
    this.unionNoMatch = unionNoMatch;
  }
}
