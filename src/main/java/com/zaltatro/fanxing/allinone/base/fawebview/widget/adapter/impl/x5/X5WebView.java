/*
 * An X5 WebView that also implements FAWebView2, letting engine-neutral code configure it through
 * FA types. Settings are wrapped lazily in an X5WebSettings, and FA clients are wrapped in
 * X5WebViewClient or X5WebChromeClient before being installed, with null installing null.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView implements FAWebView2 {

  private FAWebSettings faWebSettings;

  public X5WebView(Context context) {
    super(context);
  }

  public X5WebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Built from super.getSettings() on first call and cached, so later calls return the same
   * wrapper; the check is not synchronized.
   */
  @Override public FAWebSettings getFAWebSettings() {
    if (faWebSettings == null)
      faWebSettings = new X5WebSettings(super.getSettings());

    return faWebSettings;
  }

  /**
   * Below KitKat (API 19) the request is ignored.
   */
  @Override public void setWebContentsDebugable(boolean isDebugable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setWebContentsDebuggingEnabled(isDebugable);
    }
  }

  /**
   * Each call builds a fresh wrapper around the given client; passing null clears the installed
   * client instead of wrapping null.
   */
  @Override public void setFAWebViewClient(FAWebViewClient client) {
    setWebViewClient(client == null ? null : new X5WebViewClient(X5WebView.this,  client));
  }

  @Override public void setFAWebChromeClient(FAWebChromeClient client) {
    setWebChromeClient(client == null ? null : new X5WebChromeClient(X5WebView.this, client));
  }

  /**
   * Forwards only on API levels above KitKat; on API 19 and below the call is ignored and the
   * layer type stays unchanged.
   */
  @Override public void setLayerType(int layerType, Paint paint) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
      super.setLayerType(layerType, paint);
  }
}
