/*
 * When the class loads, the native libraries are loaded and then HEVC support is checked. The
 * first init call with a usable context stores the application context and sets up the video cache
 * and the statistics Application.
 */
package com.zaltatro.svplayer;

import android.app.Application;
import android.content.Context;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svplayer.api.SVPlayerUtils;

public class SVPlayerEntry {
  private static final String TAG;

  public static Context sAppContext;

  static {
    JniUtils.loadLibrarys();
    SVPlayerUtils.isHevcSupported(); // 提前进行HEVC支持检测
    TAG = VideoCacheEntry.class.getSimpleName();
  }


  /**
   * 初始化SVPlayer及其缓存
   */
  public static void init(Context context) {
    // Once a context is stored, later calls do nothing.
    if (sAppContext == null && context != null && context.getApplicationContext() != null) {
      sAppContext = context.getApplicationContext();
      VideoCacheEntry.init(sAppContext);
      initSVPlayerStatistics(sAppContext);
    }
  }

  private static void initSVPlayerStatistics(Context context) {
    // 为统计上报模块设置Application
    AppEnvironment.setApplication((Application) context);

  }

}
