package com.zaltatro.android.app.player.shortvideo.adapter;

import android.content.Context;

/**
 * The player page's short-video adapter. The page makes it once and keeps it; each time the page
 * asks, it is attached again to the page's current context.
 */
public class ShortVideoAdapter {

    private Context context;

    public void attach(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
