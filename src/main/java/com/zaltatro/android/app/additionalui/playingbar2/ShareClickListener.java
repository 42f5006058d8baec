package com.zaltatro.android.app.additionalui.playingbar2;

import android.view.View;

/** The bar's queue button: opens the queue panel over the bar, or closes it when it is open. */
public class ShareClickListener implements View.OnClickListener {
    private final PlayingBarPresenter bar;

    public ShareClickListener(PlayingBarPresenter bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        bar.toggleQueuePanel();
    }
}
