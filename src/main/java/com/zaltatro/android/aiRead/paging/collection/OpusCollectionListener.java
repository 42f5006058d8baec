package com.zaltatro.android.aiRead.paging.collection;

import com.zaltatro.android.aiRead.mvp.radio.RadioListView;
import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagedLoader;

/** Hands the pages of a radio's works to the page that lists them. */
public class OpusCollectionListener implements PagedLoader.PageListener {
    private final RadioListView view;

    public OpusCollectionListener(RadioListView view) {
        this.view = view;
    }

    @Override
    public void onFirstPage(OpusPageEvent event) {
        view.onOpusPageLoaded(event.getModel(), true);
    }

    @Override
    public void onNextPage(OpusPageEvent event) {
        view.onOpusPageLoaded(event.getModel(), false);
    }
}
