/*
 * Gives lazy access to one shared AppContainer; the nested holder class is initialized on the
 * first getContainer call, which the JVM does only once.
 */
package com.zaltatro.fanxing.allinone.base.famp;

import android.os.Handler;
import android.os.Looper;

/**
 * 宿主容器
 */
public class ContainerHolder {

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static AppContainer getContainer() {
    return InstanceHolder.container;
  }

  private static final class InstanceHolder {

    private static final AppContainer container = new AppContainer();
  }
}
