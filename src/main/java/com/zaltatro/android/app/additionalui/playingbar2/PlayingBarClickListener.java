package com.zaltatro.android.app.additionalui.playingbar2;

import android.view.View;

/** A tap on the bar (outside its buttons) opens the player page, through the bar's listener. */
public class PlayingBarClickListener implements View.OnClickListener {
    private final PlayingBarPresenter bar;
    private final int position;

    /** position: the place of the tapped item in the bar (0: the bar itself). */
    public PlayingBarClickListener(PlayingBarPresenter bar, int position) {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (bar.listener != null) {
            bar.listener.onItemClick(v, position);
        }
    }
}
