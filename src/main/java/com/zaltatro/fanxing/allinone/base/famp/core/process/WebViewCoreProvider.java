/*
 * Starts the X5 WebView core through QbSdk. If the core is already initialized, it returns true at
 * once. Otherwise it applies the private class loader setting and calls initX5Environment, whose
 * callback only logs the outcome. It returns false only when that call throws.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.process;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

/**
 * @Desc: WebView内核提供者
 */
public class WebViewCoreProvider {

  /**
   * 初始化X5内核
   */
  public static boolean initX5(Context context) {
    Logger.debug("FAMP", "MPWebViewCoreProvider initX5");

    // The early return skips the settings and the callback, so repeat calls after a successful
    // start do no work.
    if (QbSdk.isTbsCoreInited()) {
      return true;
    }

    Logger.debug("FAMP", "MPWebViewCoreProvider initX5 start");
    QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
      @Override
      public void onViewInitFinished(boolean isX5Core) {
        Logger.debug("FAMP", "MPWebViewCoreProvider onViewInitFinished isX5Core:" + isX5Core);
      }

      @Override
      public void onCoreInitFinished() {
        Logger.debug("FAMP", "MPWebViewCoreProvider onCoreInitFinished");
      }
    };
    HashMap<String, Object> settings = new HashMap<>();
    // 使用私有的ClassLoader
    settings.put("use_private_classloader", true);
    // The settings are applied before initX5Environment, so that start-up runs with them.
    QbSdk.initTbsSettings(settings);

    try {
      // Catching Throwable also covers Errors, so a failed start gives false instead of ending the
      // process.
      QbSdk.initX5Environment(context, preInitCallback);
    } catch (Throwable e) {
      // 初始化异常，需要防护
      Logger.debug("FAMP", "MPWebViewCoreProvider initX5 error:" + e);
      return false;
    }
    return true;
  }
}
