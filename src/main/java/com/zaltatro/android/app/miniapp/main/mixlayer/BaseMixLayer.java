package com.zaltatro.android.app.miniapp.main.mixlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * A native view laid over a mini app's web page (a mix layer, such as a video player): the page
 * hands it its data, it adds its view to the page's WebView, and it follows the page's life.
 */
public abstract class BaseMixLayer {

    /** Takes the page, and the data the layer shows (e.g. a video's place and size). */
    public abstract void initData(Context context, WebView webView, Object data);

    /** Adds the layer's view to the page. */
    protected abstract void addView();

    /** The view that the layer adds. */
    protected abstract FrameLayout getView();

    /** Takes the layer's view with the tag off the page. */
    protected abstract void removeView(String tag);

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The page goes away: the layer lets go of it. */
    protected void onRelease() {
    }
}
