/*
 * Activation viewer built on BaseWebView2: its target URL comes from KcUrlBuilder for the current
 * user, and it returns itself as the WebView to display.
 */
package talvarix.internal;

import android.content.Context;
import android.webkit.WebView;

import dualsim.common.IKcActivationViewer;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ActivationWebView extends BaseWebView2 implements IKcActivationViewer {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public ActivationWebView(Context context) {
        super(context);
    }

    @Override
    public String getTargetUrl() {
        // Any failure while building the URL is swallowed and null is returned, so
        // BaseWebView2.loadTargetUrl loads nothing.
        try {
            return KcUrlBuilder.buildUrlForCurrentUser(true);
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public WebView getWebView() {
        return this;
    }
}
