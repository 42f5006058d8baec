/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.sdk;

/** The page's storage quotas. */
public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
