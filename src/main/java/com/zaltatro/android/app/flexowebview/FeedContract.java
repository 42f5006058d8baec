package com.zaltatro.android.app.flexowebview;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

/**
 * Follows the pages that a web page's feed opens: it opens a new page for an address, and keeps
 * the address on screen (with the page's native flag) and when it was loaded, until the page
 * pauses or shows its error page.
 */
public class FeedContract {
    private static final String TAG = "FeedContract";

    private String currentUrl;
    private int nativeFlag;
    private long loadTime;
    private boolean failed;

    /** Opens the address as a page of its own inside the app's frame. */
    public void openNewPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            KugouWebUtils.openWebFragment("", url);
        }
    }

    public void onHttpPageLoad(AbsFlexoLogicFragment fragment, String url, int nativeFlag) {
        this.currentUrl = url;
        this.nativeFlag = nativeFlag;
        this.loadTime = SystemClock.elapsedRealtime();
        this.failed = false;
    }

    /** The page left the screen: how long its address was shown. */
    public void pause() {
        if (currentUrl != null && DebugLog.enabled) {
            DebugLog.logDebug(TAG, currentUrl + " flag " + nativeFlag + " shown "
                    + (SystemClock.elapsedRealtime() - loadTime) + "ms" + (failed ? " (failed)" : ""));
        }
        currentUrl = null;
    }

    public void onErrorPage() {
        failed = true;
    }
}
