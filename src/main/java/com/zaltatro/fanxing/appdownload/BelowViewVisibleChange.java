package com.zaltatro.fanxing.appdownload;

import android.view.View;

/**
 * Posted when the view shown below the live list (the floating download bar or the begin-live
 * button) changes, so the list can place its tips above it.
 */
public class BelowViewVisibleChange {

    private final View view;

    public BelowViewVisibleChange(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
