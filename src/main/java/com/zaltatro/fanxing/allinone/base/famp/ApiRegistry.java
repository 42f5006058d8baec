/*
 * Routes JS api names to SdkApi handlers for one app id. Handlers sit in a map keyed by api name
 * and are filled by register or registerDefaults. The three lookups differ only on an unknown
 * name: getHandler builds a new NamedApi for that name, getHandlerOrDefault returns the shared
 * EmptyApi, and findHandler returns null.
 */
package com.zaltatro.fanxing.allinone.base.famp;

import com.zaltatro.fanxing.allinone.base.famp.sdk.api.EmptyApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.NamedApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.GetUserInfoApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.HideAppApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.OnApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.OnExitApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.SetStyleApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.SetTitleApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.SetTitleBarColorApi;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.client.ToggleBackApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现api的路由
 */
public class ApiRegistry {
  // key：api name
  private Map<String, SdkApi> handlers;
  /**
   * One instance is created per registry and returned for every unknown name, so repeated misses
   * yield the same object.
   */
  private EmptyApi defaultHandler;
  // 小程序id
  private String appId;

  /**
   * The app id is passed to each default api that registerDefaults builds.
   */
  ApiRegistry(String appId) {
    handlers = new HashMap<>();
    defaultHandler = new EmptyApi();
    this.appId = appId;
  }

  /**
   * 注册默认的JS api
   */
  public void registerDefaults() {
    register(new GetUserInfoApi(appId));
    register(new OnApi(appId));
    register(new ToggleBackApi(appId));
    register(new SetTitleApi(appId));
    register(new SetStyleApi(appId));
    register(new SetTitleBarColorApi(appId));
    register(new OnExitApi(appId));
    register(new HideAppApi(appId));
  }

  /**
   * 注册JS api路由
   */
  public void register(SdkApi api) {
    // A null api is ignored, so registration never fails.
    if (api == null) {
      return;
    }
    // An api whose name is already present replaces the earlier one, so the last registration
    // wins.
    handlers.put(api.getName(), api);
  }

  public SdkApi getHandler(String name) {
    // Each call for an unknown name allocates a fresh NamedApi; callers should not compare results
    // by identity.
    SdkApi handler = handlers.get(name);
    if (handler == null) {
      // 未知的api
      return new NamedApi(name);
    }
    return handler;
  }

  public SdkApi getHandlerOrDefault(String name) {
    SdkApi handler = handlers.get(name);
    if (handler == null) {
      return defaultHandler;
    }
    return handler;
  }

  public SdkApi findHandler(String name) {
    return handlers.get(name);
  }
}
