/*
 * Holds the console's host and forced-ad overrides as shared static fields, where null means no
 * override.
 */
package com.qq.e.comm.plugin.f;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ConsoleState {
  public static HostConfig hostConfig;
  public static ForcedAdConfig forcedConfig;

  static {
    SdkLoadIndicator_55.trigger();
  }
}
