package com.idlefish.flutterboost.container;

import android.content.Context;

import java.util.Map;

/**
 * The container may want to open other page, Access to the PageOpener implementation here.
 */
public interface PageOpener {
    /**
     * Opens url with params; requestCode identifies this call when a result comes back.
     */
    void openPage(Context context, String url, Map<String, Object> params,
                  int requestCode, Map<String, Object> result);
}
