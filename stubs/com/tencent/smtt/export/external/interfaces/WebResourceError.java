/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

/** Why a request of the page failed. */
public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
