/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** The host's handler of a plug-in page's JavaScript calls. */
public interface IJsHandler {
    void setCallback(JsCallback callback);

    void clearCallback();

    boolean onJsConfirm(String url, String message);

    interface JsCallback {
        void callback(String result);
    }
}
