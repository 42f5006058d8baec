/*
 * Apply viewer built on BaseWebView2: its target URL is read from SdkEnv, and it returns itself as
 * the WebView to display.
 */
package talvarix.internal;

import android.content.Context;
import android.webkit.WebView;

import dualsim.common.IKcApplyViewer;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ApplyWebView extends BaseWebView2 implements IKcApplyViewer {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public ApplyWebView(Context context) {
        super(context);
    }

    @Override
    public String getTargetUrl() {
        // Errors are swallowed and null is returned, which BaseWebView2 treats as nothing to load.
        try {
            return SdkEnv.getKcUrl();
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public WebView getWebView() {
        return this;
    }
}
