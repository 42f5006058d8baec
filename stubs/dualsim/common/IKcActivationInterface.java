/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.os.Handler;

/** Drives the plan's activation page inside a host web view. */
public interface IKcActivationInterface {
    /** What the page asks its host to do. */
    interface Callback {
        void loadUrl(String url);
    }

    void clearCallback();

    String getActivationUrl();

    void onDestory();

    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    boolean onJsConfirm(String url, String message);

    void setCallback(Callback callback);

    void setShellCallback(Handler.Callback callback);
}
