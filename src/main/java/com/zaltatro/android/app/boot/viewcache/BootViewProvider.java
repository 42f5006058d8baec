package com.zaltatro.android.app.boot.viewcache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.remix.R;

/** Makes the views of the main screen's frame that the start needs, such as the playing bar. */
public class BootViewProvider {
    private static final BootViewProvider instance = new BootViewProvider();

    public static BootViewProvider getInstance() {
        return instance;
    }

    /** The playing bar's views, not yet attached to a parent. */
    public View createPlayingBarView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.main_playing_bar, null);
    }
}
