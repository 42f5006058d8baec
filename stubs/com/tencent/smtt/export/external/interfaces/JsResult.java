/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

/** The page's answer to an alert or confirm box. */
public interface JsResult {
    void cancel();

    void confirm();
}
