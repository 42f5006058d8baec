/*
 * Bundles the per-app parts for one appId: an AppContext, a LocalIpcChannel and an ApiRegistry,
 * each created once in the constructor. The registry starts empty; AppContainer.createAppInstance
 * fills it with the defaults.
 */
package com.zaltatro.fanxing.allinone.base.famp;

import com.zaltatro.fanxing.allinone.base.famp.core.context.AppContext;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler.IpcChannel;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler.LocalIpcChannel;

/**
 * @Desc: 小程序实例
 */
public class AppInstance {

  private AppContext context;
  private IpcChannel ipc;
  private ApiRegistry registry;

  AppInstance(String appId) {
    context = new AppContext(appId);
    ipc = new LocalIpcChannel(appId);
    registry = new ApiRegistry(appId);
  }

  public AppContext getContext() {
    return context;
  }

  public IpcChannel getIpc() {
    return ipc;
  }

  public ApiRegistry getRegistry() {
    return registry;
  }
}
