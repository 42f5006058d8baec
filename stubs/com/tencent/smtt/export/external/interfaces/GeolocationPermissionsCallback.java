/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.export.external.interfaces;

/** Tells the page whether an origin may use the location. */
public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
