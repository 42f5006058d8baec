package com.zaltatro.android.aiRead.paging.radio;

import com.zaltatro.android.aiRead.mvp.radio.RadioPageView;
import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagedLoader;

/** Hands the pages of works to the radio page. */
public class RadioPageLoadListener implements PagedLoader.PageListener {
    private final RadioPageView view;

    public RadioPageLoadListener(RadioPageView view) {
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
