/*
 * Lets a web page host receive bridge messages and decide on URL overrides.
 */
package talvarix.internal;

import android.webkit.WebView;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface WebCallback {
    void onMessage(String str, String str2);

    boolean shouldOverride(WebView webView, String str);
}
