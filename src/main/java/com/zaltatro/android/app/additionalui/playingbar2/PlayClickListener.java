package com.zaltatro.android.app.additionalui.playingbar2;

import android.view.View;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The bar's "next" button: plays the next song of the queue. */
public class PlayClickListener implements View.OnClickListener {
    private final PlayingBarPresenter bar;

    public PlayClickListener(PlayingBarPresenter bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (!bar.isProgressEnabled()) {
            // An empty queue has no next song.
            return;
        }
        PlaybackServiceUtil.playNext(0);
    }
}
