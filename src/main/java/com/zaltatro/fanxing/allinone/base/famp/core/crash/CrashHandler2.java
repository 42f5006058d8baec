/*
 * Reports any uncaught throwable from any thread with code 1 and then kills its own process,
 * without passing the throwable on.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.crash;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.CrashReporter;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    CrashReporter.reportCommonCrash(1);
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
