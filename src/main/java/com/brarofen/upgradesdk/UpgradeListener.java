/*
 * Callback interface through which a caller receives an UpgradeResponse.
 */
package com.brarofen.upgradesdk;

import sdk.SdkMark;

@SdkMark(code = 10)
public interface UpgradeListener {
  void onResponse(UpgradeResponse response);
}
