/*
 * Connects a JavaScript handler to a JsBridge.Listener in one of two modes, chosen by
 * SdkEnv.isReady on every call. When ready, it talks to the local IJsHandler directly. Otherwise
 * it goes through RemoteService on channel 6 with fixed request codes, registering a lazily built
 * BundleHandler that forwards the data string from incoming Bundles. The listener field is read
 * when each callback arrives, so replacing it redirects later callbacks without registering again.
 */
package talvarix.internal;

import android.os.Bundle;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.vine.IJsHandler;

@SdkMark(code = 58)
public final class JsBridge3 implements JsBridge {
  private IJsHandler jsHandler;

  /**
   * Created by the first remote-mode setListener and cleared by release, so a later setListener
   * registers a new one.
   */
  private Lazy<BundleHandler> pushCallback;

  /**
   * A null listener makes arriving callbacks do nothing.
   */
  JsBridge.Listener listener;

  static {
    SdkLoadIndicator_58.trigger();
  }

  @Override
  public final void release() {
    // In remote mode, release makes one more remote call before unregistering pushCallback and
    // dropping it.
    if (SdkEnv.isReady()) {
      if (jsHandler != null) {
        jsHandler.clearCallback();
      }
    } else {
      RemoteService remote = ServiceRegistry.get(RemoteService.class);
      remote.call(6, 805306376, new Bundle(), new Bundle());
      remote.unregister(pushCallback);
      pushCallback = null;
    }
  }

  @Override
  public final void setListener(JsBridge.Listener listener) {
    try {
      this.listener = listener;
      if (!SdkEnv.isReady()) {
        RemoteService remote = ServiceRegistry.get(RemoteService.class);
        if (pushCallback == null) {
          pushCallback = new Lazy<BundleHandler>() {
            @Override
            public final BundleHandler create() {
              return new BundleHandler() {
                @Override
                public final int handle(int requestCode, Bundle request, Bundle response) {
                  if (JsBridge3.this.listener != null) {
                    String data = request.getString("data");
                    JsBridge3.this.listener.onCallback(data);
                  }
                  return 0;
                }
              };
            }
          };
          // Registration happens once per pushCallback instance; later calls only repeat the
          // remote call below.
          remote.register(6, 805306374, pushCallback);
        }
        remote.call(6, 805306375, new Bundle(), new Bundle());
      } else {
        // With no IJsHandler set, the listener is stored but no callback is attached. setJsHandler
        // does not attach one, so it must be called first.
        if (jsHandler != null) {
          jsHandler.setCallback(
              new IJsHandler.JsCallback() {
                @Override
                public final void callback(String result) {
                  if (JsBridge3.this.listener != null) {
                    JsBridge3.this.listener.onCallback(result);
                  }
                }
              }
          );
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void setJsHandler(IJsHandler jsHandler) {
    this.jsHandler = jsHandler;
  }

  @Override
  public final boolean confirm(String url, String message) {
    try {
      if (!SdkEnv.isReady()) {
        RemoteService remote = ServiceRegistry.get(RemoteService.class);
        Bundle request = new Bundle();
        request.putString("url", url);
        request.putString("message", message);
        Bundle response = new Bundle();
        remote.call(6, 805306373, request, response);
        // The remote side answers through the response Bundle's ret flag; a missing flag reads as
        // false.
        return response.getBoolean("ret");
      } else {
        if (jsHandler != null) {
          return jsHandler.onJsConfirm(url, message);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Reached on any error, or in local mode when no handler is set.
    return false;
  }
}
