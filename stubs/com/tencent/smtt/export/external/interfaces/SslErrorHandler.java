/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

/** Goes on with or cancels a load whose certificate failed. */
public interface SslErrorHandler {
    void proceed();

    void cancel();
}
