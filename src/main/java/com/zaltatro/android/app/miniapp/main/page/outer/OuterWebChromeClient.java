package com.zaltatro.android.app.miniapp.main.page.outer;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zaltatro.android.app.miniapp.engine.JSInterface;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;

/**
 * The chrome client of a mini app's web page: it tells the page's settings (the page delegate's
 * load-state listener) how far the load has come and the title the page reports.
 */
public class OuterWebChromeClient extends WebChromeClient {

    /** The script bridge the page added to the web view; the page calls it, not this client. */
    private final JSInterface jsInterface;
    private final PageSettings settings;

    public OuterWebChromeClient(JSInterface jsInterface, PageSettings settings) {
        this.jsInterface = jsInterface;
        this.settings = settings;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (settings != null) {
            settings.setPageColor(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (settings != null) {
            settings.setPageUrl(title);
        }
    }
}
