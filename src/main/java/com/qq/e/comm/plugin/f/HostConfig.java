/*
 * Pair of host strings taken from a console broadcast (action 1) and published through
 * ConsoleState.hostConfig. Either value may be null when its extra is absent.
 */
package com.qq.e.comm.plugin.f;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class HostConfig {

  private String host;
  private String unionHost;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public String getUnionHost() {
    return unionHost;
  }

  public void setUnionHost(String unionHost) {
    this.unionHost = unionHost;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }
}
