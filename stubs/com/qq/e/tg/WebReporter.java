/* Stand-in for part of the bundled ad SDK (its public ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in an error. */
package com.qq.e.tg;

import android.content.Context;

/** Reports the steps of an ad landing page (its load, redirects, finish) to the ad server; the stand-in has no server and drops them. */
public class WebReporter {
    private final Context context;
    private final String appId;
    private final String reportUrl;
    private final long clickStartTime;

    public WebReporter(Context context, String appId, String reportUrl, long clickStartTime) {
        this.context = context;
        this.appId = appId;
        this.reportUrl = reportUrl;
        this.clickStartTime = clickStartTime;
    }

    public void report(String url, int step) {
    }
}
