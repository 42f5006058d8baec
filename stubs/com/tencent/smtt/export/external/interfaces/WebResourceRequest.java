/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

/** A request of the page. */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
