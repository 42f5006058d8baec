/*
 * Runs a radio list screen. It loads a user's radio list through AiReadApi and passes position and
 * paging requests on to an OpusCollectionPager. Results reach RadioListView on the main thread,
 * with null meaning failure. loadFinished is cleared when a load starts and set when it ends
 * either way. isLoaded combines it with the pager's own loaded state.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.mvp.radio.RadioListView;
import com.zaltatro.android.aiRead.paging.collection.OpusCollectionListener;
import com.zaltatro.android.aiRead.paging.OpusCollectionPager;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RadioListPresenter extends BasePresenter {
    private OpusCollectionListener listener;
    private OpusCollectionPager model;
    private RadioListView view;
    private boolean loadFinished = false;
    private int page = 1;

    public RadioListPresenter(RadioListView view, OpusCollectionPager model) {
        this.view = view;
        this.listener = new OpusCollectionListener(view);
        this.model = model;
        this.model.addListener(this.listener);
        this.model.setListener(this.listener);
    }

    /**
     * Returns the pager's finished load state, not a count of remaining pages.
     */
    public boolean hasMore() {
        return this.model.getLoadState().isFinished();
    }

    /**
     * Returns the pager's hasMorePages.
     */
    public boolean canRetry() {
        return this.model.hasMorePages();
    }

    public boolean isLoaded() {
        return this.model.isLoaded() && this.loadFinished;
    }

    public boolean playPrev(long radioId) {
        // The opus id must be set before the load so that the pager works on this radio. The
        // pager's boolean result is returned as is.
        this.model.setOpusId(radioId);
        return this.model.loadFirstPage();
    }

    public boolean playNext(long radioId) {
        // Same order as playPrev, but it asks the pager for its next page instead of its first.
        this.model.setOpusId(radioId);
        return this.model.loadNextPage();
    }

    public void loadList(long radioId) {
        this.loadFinished = false;
        // No method in this class changes page, so the first argument is always 1.
        addSubscription(AiReadApi.getUserRadioList(this.page, radioId, 1, 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AIReadRadioUserListBean>() {
            @Override
            public void call(AIReadRadioUserListBean data) {
                RadioListPresenter.this.loadFinished = true;
                RadioListPresenter.this.view.onListLoaded(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure still ends the load, and the view receives null in place of a list.
                RadioListPresenter.this.loadFinished = true;
                RadioListPresenter.this.view.onListLoaded(null);
            }
        }));
    }

    @Override
    public void onDestroy() {
        this.model.removeListener(this.listener);
        super.onDestroy();
    }
}
