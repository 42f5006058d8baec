/*
 * Implements FAWebSettings on top of an X5 WebSettings object, turning each setter into a
 * pass-through that does nothing when the wrapped settings are null. The constructor is
 * package-private, so instances come from within this package, as X5WebView.getFAWebSettings does.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;
import com.tencent.smtt.sdk.WebSettings;

public class X5WebSettings implements FAWebSettings {

  private WebSettings webSettings;

  X5WebSettings(WebSettings settings) {
    this.webSettings = settings;
  }

  @Override public void setSupportZoom(boolean isSupportZoom) {
    if (webSettings != null)
      webSettings.setSupportZoom(isSupportZoom);
  }

  @Override public void setAllowFileAccess(boolean isAllowFileAccess) {
    if (webSettings != null)
      webSettings.setAllowFileAccess(isAllowFileAccess);
  }

  @Override public void setLoadWithOverviewMode(boolean isLoadWithOverviewMode) {
    if (webSettings != null)
      webSettings.setLoadWithOverviewMode(isLoadWithOverviewMode);
  }

  @Override public void setSavePassword(boolean isSavePassword) {
    if (webSettings != null)
      webSettings.setSavePassword(isSavePassword);
  }

  /**
   * Returns an empty string rather than null when there are no settings, so callers can use the
   * result without a null check.
   */
  @Override public String getUserAgent() {
    return webSettings != null ? webSettings.getUserAgentString() : "";
  }

  @Override public void setUserAgent(String userAgent) {
    if (webSettings != null)
      webSettings.setUserAgentString(userAgent);
  }

  @Override public void setUseWideViewPort(boolean isUseWideViewPort) {
    if (webSettings != null)
      webSettings.setUseWideViewPort(isUseWideViewPort);
  }

  /**
   * Converts between the two enums by constant name: valueOf throws IllegalArgumentException if X5
   * has no constant of that name, and a null layoutAlgorithm throws NullPointerException, but only
   * when webSettings is non-null.
   */
  @Override public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
    if (webSettings != null)
      webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(layoutAlgorithm.name()));
  }

  /**
   * Any Throwable raised by X5, errors included, is printed and swallowed, so callers never see a
   * failure here.
   */
  @Override @Deprecated public void setJavaScriptEnabled(boolean isJavaScriptEnabled) {
    try {
      if (webSettings != null)
        webSettings.setJavaScriptEnabled(isJavaScriptEnabled);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  @Override public void setDomStorageEnabled(boolean isDomStorageEnabled) {
    if (webSettings != null)
      webSettings.setDomStorageEnabled(isDomStorageEnabled);
  }

  @Override public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean isCanOpenWindow) {
    if (webSettings != null)
      webSettings.setJavaScriptCanOpenWindowsAutomatically(isCanOpenWindow);
  }

  /**
   * The mode is passed unchanged with no range check, so it must already be a value the X5
   * settings accept.
   */
  @Override public void setCacheMode(int mode) {
    if (webSettings != null)
      webSettings.setCacheMode(mode);
  }
}
