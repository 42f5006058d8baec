/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.extension.interfaces;

/** The X5 core's own extras to a WebView; the system WebView has none, so getX5WebViewExtension() gives null. */
public interface IX5WebViewExtension {
}
