package com.zaltatro.android.app.fanxing.live.head;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.zaltatro.android.app.fanxing.live.bean.FloatViewConfig;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The live hall's floating web view: it sits in its container, shows the page that the float
 * config names, and slides mostly out of sight (collapse) while the list scrolls up and back in
 * (expand) when it scrolls down. With autoShow or forceShow it shows as soon as its page is known.
 */
public class FloatWebViewHelper {

    private static final long SLIDE_DURATION = 200;

    private final Activity activity;
    private final AbsFrameworkFragment fragment;
    private final ViewGroup container;
    private WebView webView;
    private final boolean forceShow;
    private final boolean autoShow;
    private FloatViewConfig config;
    private boolean showing;
    private boolean collapsed;
    private int topOffset;

    public FloatWebViewHelper(Activity activity, AbsFrameworkFragment fragment, View container, WebView webView,
            boolean forceShow, boolean autoShow) {
        this.activity = activity;
        this.fragment = fragment;
        this.container = container instanceof ViewGroup ? (ViewGroup) container : null;
        this.webView = webView;
        this.forceShow = forceShow;
        this.autoShow = autoShow;
        if (this.container != null && webView != null) {
            DisplayUtils.setupWebView(webView);
            this.container.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The page to float; shown at once with autoShow or forceShow. */
    public void setConfig(FloatViewConfig config) {
        this.config = config;
        if (webView == null || config == null || TextUtils.isEmpty(config.url)) {
            return;
        }
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params != null && config.width > 0 && config.height > 0) {
            params.width = DisplayUtils.dip2px(activity, config.width);
            params.height = DisplayUtils.dip2px(activity, config.height);
            webView.setLayoutParams(params);
        }
        webView.loadUrl(config.url);
        if (forceShow || autoShow) {
            show();
        }
    }

    public void show() {
        if (webView == null || config == null || TextUtils.isEmpty(config.url)
                || fragment != null && !fragment.isAlive()) {
            return;
        }
        showing = true;
        collapsed = false;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.setTranslationY(topOffset);
        }
        webView.setVisibility(View.VISIBLE);
        webView.animate().cancel();
        webView.setTranslationX(0);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Slides the view mostly aside, to the right, while the list scrolls up. */
    public void collapse() {
        if (!showing || collapsed || webView == null) {
            return;
        }
        collapsed = true;
        webView.animate().translationX(webView.getWidth() * 2 / 3f).setDuration(SLIDE_DURATION).start();
    }

    public void expand() {
        if (!showing || !collapsed || webView == null) {
            return;
        }
        collapsed = false;
        webView.animate().translationX(0).setDuration(SLIDE_DURATION).start();
    }

    /** The view keeps below the given offset (the top of the views above it on screen). */
    public void setTopOffset(int offset) {
        topOffset = offset;
        if (container != null) {
            container.setTranslationY(offset);
        }
    }

    public void destroy() {
        showing = false;
        if (webView == null) {
            return;
        }
        if (container != null) {
            container.removeView(webView);
        }
        webView.destroy();
        webView = null;
    }
}
