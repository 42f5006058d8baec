package com.zaltatro.android.app.miniapp.main.mixlayer;

import android.app.Activity;
import android.content.res.Configuration;

import com.tencent.smtt.sdk.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mix layers of one web page of a mini app, by the id that the page answers them under: an
 * answer to a layer's id goes to that layer (it takes the data and shows its view over the page)
 * instead of to the page's script, and the layers follow the page's resume, pause, configuration
 * and release.
 */
public class MixLayerDelegate {
    private final Activity activity;
    private final WebView webView;
    private final Map<String, BaseMixLayer> layers = new LinkedHashMap<>();

    public MixLayerDelegate(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public boolean isContainById(String id) {
        return id != null && layers.containsKey(id);
    }

    /** Hands the page's answer to the layer with the id, which then shows it over the page. */
    public void callback(String id, String param) {
        BaseMixLayer layer = layers.get(id);
        if (layer == null) {
            return;
        }
        layer.initData(activity, webView, param);
        layer.addView();
    }

    public void onResume() {
        for (BaseMixLayer layer : layers.values()) {
            layer.onResume();
        }
    }

    public void onPause() {
        for (BaseMixLayer layer : layers.values()) {
            layer.onPause();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseMixLayer layer : layers.values()) {
            layer.onConfigurationChanged(newConfig);
        }
    }

    /** The page goes away: every layer lets go of it, and the delegate forgets them. */
    public void onRelease() {
        for (BaseMixLayer layer : layers.values()) {
            layer.onRelease();
        }
        layers.clear();
    }
}
