package com.zaltatro.android.app.miniapp.main.page.outer;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;

/**
 * The web view client of a mini app's web page: it tells the page's settings (the page delegate's
 * load-state listener) when the page has finished loading and when its main frame failed.
 */
public class OuterWebViewClient extends WebViewClient {

    private final PageSettings settings;

    public OuterWebViewClient(PageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (settings != null) {
            settings.resetSettings();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (settings != null) {
            settings.commitSettings();
        }
    }
}
