package com.zaltatro.android.aiRead.paging.opus;

import com.zaltatro.android.aiRead.mvp.radio.OpusView;
import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagedLoader;

/** Hands the pages of a user's works to the page that shows them. */
public class OpusPageLoadListener implements PagedLoader.PageListener {
    private final OpusView view;

    public OpusPageLoadListener(OpusView view) {
        this.view = view;
    }

    @Override
    public void onFirstPage(OpusPageEvent event) {
        view.showOpusPage(event.getModel(), true);
    }

    @Override
    public void onNextPage(OpusPageEvent event) {
        view.showOpusPage(event.getModel(), false);
    }
}
