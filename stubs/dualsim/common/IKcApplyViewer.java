/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.webkit.WebView;

/** The page where a user applies for the plan. */
public interface IKcApplyViewer {
    String getTargetUrl();

    WebView getWebView();
}
