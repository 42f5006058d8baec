package com.zaltatro.android.app.additionalui.playingbar2;

import android.view.View;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The play/pause button of the bar's current page: pauses what plays, plays what is paused. */
public class PlayingBarCallback implements View.OnClickListener {
    private final PlayingBarPresenter bar;

    public PlayingBarCallback(PlayingBarPresenter bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
        bar.refreshPlayButton();
    }
}
