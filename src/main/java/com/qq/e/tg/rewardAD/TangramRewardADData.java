/*
 * Read-only view of a reward ad's id and its ECPM value and level.
 */
package com.qq.e.tg.rewardAD;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface TangramRewardADData {
  String getAdId();

  int getECPM();

  String getECPMLevel();
}
