package com.zaltatro.common.utils;

import android.app.Activity;
import android.view.Window;

/**
 * Keeps the way the window makes room for the keyboard (its soft input mode) as the page found it,
 * while the page's tag input switches it; release gives the window its mode back.
 */
public class TagInputHelper {

    private final Activity activity;
    private final int softInputMode;

    public TagInputHelper(Activity activity) {
        this.activity = activity;
        Window window = activity == null ? null : activity.getWindow();
        softInputMode = window == null ? 0 : window.getAttributes().softInputMode;
    }

    public void release() {
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(softInputMode);
        }
    }
}
