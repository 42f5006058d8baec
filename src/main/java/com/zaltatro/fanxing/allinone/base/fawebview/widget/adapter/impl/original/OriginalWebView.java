/*
 * Serves as both the platform WebView and the FAWebView2 adapter, so inherited WebView methods
 * satisfy most of the interface. The methods bridged here wrap the settings on first use, and wrap
 * the FA chrome and view clients in platform client adapters bound to this view before installing
 * them.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class OriginalWebView extends WebView implements FAWebView2 {
    /**
     * Created on the first getFAWebSettings call and reused afterwards.
     */
    private FAWebSettings faSettings;

    public OriginalWebView(Context context) {
        super(context);
    }

    public OriginalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OriginalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        // The platform engine has no X5 extension, so callers must handle null.
        return null;
    }

    @Override
    public FAWebSettings getFAWebSettings() {
        if (faSettings == null) {
            faSettings = new OriginalWebSettings(super.getSettings());
        }
        return faSettings;
    }

    @Override
    public void setWebContentsDebugable(boolean debugable) {
        // setWebContentsDebuggingEnabled exists from API 19; on older devices the flag is ignored.
        // It is static, so it affects every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(debugable);
        }
    }



    @Override
    public void setFAWebViewClient(FAWebViewClient wvc) {
        // Each call builds a new wrapper around wvc, and null removes the current client.
        setWebViewClient(wvc == null ? null : new OriginalWebViewClient(this, wvc));
    }

    @Override
    public void setFAWebChromeClient(FAWebChromeClient wvc) {
        // Same wrapping as setFAWebViewClient, using OriginalChromeClient; null removes the chrome
        // client.
        setWebChromeClient(wvc == null ? null : new OriginalChromeClient(this, wvc));

    }


}
