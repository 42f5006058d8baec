package com.zaltatro.fanxing.allinone.base.famp.core.env;

/**
 * @Desc: 环境配置
 */
public class EnvConfig {

  /**
   * Defaults to 1, and isDefaultEnv is true only while env is 1.
   */
  private int env = 1;
  private int webViewCore = 1;

  public static EnvConfig getInstance() {
    return InstanceHolder.instance;
  }

  private EnvConfig() {

  }

  public void setEnvType(int envType) {
    this.env = envType;
  }

  public boolean isDefaultEnv() {
    return env == 1;
  }

  /** The web view core the process's pages run on: 1 the system core, 2 X5. */
  public int getWebViewCore() {
    return webViewCore;
  }

  public void setWebViewCore(int webViewCore) {
    this.webViewCore = webViewCore;
  }

  private static class InstanceHolder {

    private static final EnvConfig instance = new EnvConfig();
  }
}
