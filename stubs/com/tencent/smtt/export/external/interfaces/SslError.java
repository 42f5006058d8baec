/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

/** A certificate failure of a load. */
public interface SslError {
    SslCertificate getCertificate();

    int getPrimaryError();

    String getUrl();
}
