package talvarix.internal;

import pelmelix.common.gourd.vine.IJsHandler;
import sdk.SdkMark;

/**
 * The bridge between the SDK's web pages and the JavaScript handler: in the SDK's own process it
 * talks to the host's IJsHandler, elsewhere it goes through RemoteService. JsBridge3 is the one
 * implementation, registered in ServiceRegistry3.
 */
@SdkMark(code = 58)
public interface JsBridge {
    /** Drops the callback that setListener installed. */
    void release();

    void setListener(Listener listener);

    void setJsHandler(IJsHandler jsHandler);

    /** Whether the handler took the page's confirm dialog. */
    boolean confirm(String url, String message);

    /** Receives what the JavaScript handler calls back with. */
    interface Listener {
        void onCallback(String data);
    }
}
