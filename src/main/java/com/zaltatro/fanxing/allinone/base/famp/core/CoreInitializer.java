/*
 * Sets up crash handling and native support for the process, but only when the intent's
 * "mp_platform" extra equals "kg", ignoring case. In that case it sets a WebView data directory
 * suffix from the process name, installs CrashHandler2 and loads the native libraries. It also
 * registers a native crash listener that reports the crash and then kills the process. A missing
 * or different platform leaves everything unchanged.
 */
package com.zaltatro.fanxing.allinone.base.famp.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kugouplayer.JniGlobal;
import com.zaltatro.common.player.kugouplayer.JniGlobalEventListen;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.fanxing.allinone.base.famp.core.crash.CrashHandler2;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.CrashReporter;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.FAWebView;

public class CoreInitializer {

  public static void init(Context context, Intent intent) {
    String platform = intent.getStringExtra("mp_platform");
    // The isEmpty check runs first, so equalsIgnoreCase is never called on a null platform.
    if (!TextUtils.isEmpty(platform) && platform.equalsIgnoreCase("kg")) {
      FAWebView.setDataDirectorySuffix(KGCommonApplication.processName);
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler2());
      LibraryManager.loadLibrary();
      JniGlobal.setEventListen(new JniGlobalEventListen() {
        @Override
        public void onNativeCrashed(String[] strings) {
          // This path reports with 2, while CrashHandler2 reports with 1, so native and Java
          // crashes are reported differently.
          CrashReporter.reportCommonCrash(2);
          android.os.Process.killProcess(android.os.Process.myPid());
        }
      });
    }
  }
}
