/*
 * Passes a JS handler on to the JsBridge service found in ServiceRegistry; if no bridge is
 * registered, the handler is dropped and no error is raised.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.vine.IJsHandler;
import pelmelix.common.gourd.vine.IJsHandlerProxy;

@SdkMark(code = 58)
public final class JsHandlerProxy implements IJsHandlerProxy {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final void setJsHandler(IJsHandler handler) {
        JsBridge bridge = ServiceRegistry.get(JsBridge.class);
        if (bridge != null) {
            bridge.setJsHandler(handler);
        }
    }
}
