/*
 * Tracks app instances keyed by appId, alongside a container-level ApiRegistry and LocalIpcChannel
 * that are both built with the id "CONTAINER_ID". createAppInstance builds an instance, stores it
 * and registers the default JS apis on that instance's own registry. removeAppInstance drops the
 * instance and any extras entry under the same appId. The create, get and remove calls all return
 * null for an empty or null appId.
 */
package com.zaltatro.fanxing.allinone.base.famp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler.IpcChannel;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler.LocalIpcChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用容器
 */
public class AppContainer {
  // 应用实例,key：appId
  private ConcurrentHashMap<String, AppInstance> apps;
  // 主线程Handler
  private Handler mainHandler;
  private ApiRegistry registry;
  private IpcChannel ipc;
  // 各种数据载体
  private Map<String, Object> extras;

  AppContainer() {
    apps = new ConcurrentHashMap<>();
    mainHandler = new Handler(Looper.getMainLooper());
    registry = new ApiRegistry("CONTAINER_ID");
    ipc = new LocalIpcChannel("CONTAINER_ID");
    extras = new HashMap<>();
  }

  /**
   * 创建小程序实例
   */
  public AppInstance createAppInstance(String appId) {
    if (TextUtils.isEmpty(appId)) {
      return null;
    }
    Logger.debug("FAMP", "MPContainer createApp appId=" + appId);
    AppInstance appInstance = new AppInstance(appId);
    // A second create with the same appId replaces the stored instance, and the earlier one is no
    // longer reachable through the map.
    apps.put(appId, appInstance);
    // 注册默认的JS api
    appInstance.getRegistry().registerDefaults();
    return appInstance;
  }

  /**
   * 获取小程序实例
   */
  public AppInstance getAppInstance(String appId) {
    if (TextUtils.isEmpty(appId)) {
      return null;
    }
    return apps.get(appId);
  }

  /**
   * 移除小程序实例
   */
  public AppInstance removeAppInstance(String appId) {
    // This logs before the empty check, so null and empty appIds are logged too.
    Logger.debug("FAMP", "MPContainer removeApp appId=" + appId);
    if (TextUtils.isEmpty(appId)) {
      return null;
    }
    extras.remove(appId);
    return apps.remove(appId);
  }

  public IpcChannel getIpc() {
    return ipc;
  }

  public ApiRegistry getRegistry() {
    return registry;
  }
}
