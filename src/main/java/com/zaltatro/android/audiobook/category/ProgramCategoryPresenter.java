/*
 * Drives a paged list of programs for one category. onPlay and onStop both fetch page 1, but they
 * report the result through different view calls. onPause fetches page nextPage and counts it onto
 * what has already been loaded. Every request runs on the io scheduler and reports to the view on
 * the main thread. The three paths share loadedCount, totalCount and nextPage, and isPlaying
 * compares the first two to tell whether more pages remain. release separately reads how many
 * programs the current user follows.
 */
package com.zaltatro.android.audiobook.category;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.contract.AudioTrackContract;
import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProgramCategoryPresenter extends BasePresenter implements AudioTrackContract.TrackPresenter {
    private AudioTrackContract.TrackView view;
    /**
     * Tracks the onPause request only: it is set to 1 before the request, 3 on a usable reply and
     * 2 on failure, and loadData never touches it.
     */
    private ProgramLoadState loadState;
    /**
     * This is the page onPause asks for after a page-1 load; loadData copies it into nextPage
     * because page 1 is then already on screen.
     */
    private int firstPage = 2;
    /**
     * Starts at 1, above loadedCount's 0, so isPlaying is true before anything loads; each reply's
     * getListenCount replaces it.
     */
    private int totalCount;
    private int pageSize;
    private int refreshPage;
    private int nextPage;
    /**
     * Counts the items received so far: loadData sets it to page 1's size, and each onPause page
     * adds to it.
     */
    private int loadedCount;

    public ProgramCategoryPresenter(AudioTrackContract.TrackView view) {
        loadState = new ProgramLoadState();
        totalCount = 1;
        pageSize = 20;
        nextPage = refreshPage = 1;
        loadedCount = 0;
        this.view = view;
    }

    @Override
    public void onPlay() {
        view.showLoading();
        // Always restarts from page 1. Passing false selects the first-load branch, which shows
        // content or the empty state and reports failure through onResume2.
        refreshPage = 1;
        loadData(false);
    }

    @Override
    public void onStop() {
        // Reloads page 1 in append mode, so a result goes through showTrackList and a failure only
        // through setBuffering(true).
        refreshPage = 1;
        loadData(true);
    }

    @Override
    public void onPause() {
        loadState.setState(1);
        // Requests page nextPage for the category. nextPage advances only on a non-empty reply, so
        // a failed or empty page is asked for again on the next call.
        addSubscription(AudioBookApi.getListenRecommendPage(nextPage, pageSize, getCategoryId(), "4")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new rx.functions.Action1() {
                    public void onListenLoaded(AudioListenInfo listenInfo) {
                        // A null or disabled reply is handled exactly like the error path below:
                        // state 2, track hidden and the footer error text shown.
                        if (listenInfo == null || !listenInfo.isListenEnabled()) {
                            loadState.setState(2);
                            view.hideTrack();
                            view.showStatus(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                            return;
                        }
                        loadState.setState(3);
                        totalCount = listenInfo.getListenCount();
                        if (listenInfo.isListenAvailable()) {
                            // Example: after a page-1 load of 20 items with totalCount 45, a
                            // 20-item page makes loadedCount 40 and nextPage 3, so isPlaying stays
                            // true.
                            loadedCount += listenInfo.getListenList().size();
                            nextPage++;
                            view.removeTrack(listenInfo);
                            view.setStatusFlags(false, isPlaying(), true);
                        } else {
                            view.setStatusFlags(false, false, true);
                        }
                    }

                    @Override
                    public void call(Object obj) {
                        onListenLoaded((AudioListenInfo) obj);
                    }
                }), new rx.functions.Action1() {

                    public void onListenError(Throwable throwable) {
                        loadState.setState(2);
                        view.hideTrack();
                        view.showStatus(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }

                    @Override
                    public void call(Object obj) {
                        onListenError((Throwable) obj);
                    }
                }));
    }


    /**
     * The view's track title is what gets sent to the API as the category id.
     */
    public String getCategoryId() {
        return view.getTrackTitle();
    }

    public void loadData(final boolean appendData) {
        addSubscription(AudioBookApi.getListenRecommendPage(refreshPage, pageSize, getCategoryId(), "4")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new rx.functions.Action1() {

                    public void onDataLoaded(AudioListenInfo listenInfo) {
                        // The captured appendData decides how failure is reported: onResume2 is
                        // called only for a first load, and setBuffering then receives the same
                        // flag.
                        if (listenInfo == null || !listenInfo.isListenEnabled()) {
                            if (!appendData)
                                view.onResume2();
                            view.setBuffering(appendData);
                            return;
                        }
                        totalCount = listenInfo.getListenCount();
                        if (listenInfo.isListenAvailable()) {
                            if (!appendData) {
                                view.showContent();
                                view.showTrack(listenInfo);
                                // Both branches reset loadedCount to page 1's size, which discards
                                // counts from earlier onPause pages.
                                loadedCount = listenInfo.getListenList().size();
                            } else if (appendData) {
                                loadedCount = listenInfo.getListenList().size();
                                view.showTrackList(listenInfo);
                            }
                            nextPage = firstPage;
                            view.setStatusFlags(false, isPlaying(), true);
                        } else {
                            // An empty page 1 sets loadedCount to 0, while totalCount keeps the
                            // value from the reply.
                            loadedCount = 0;
                            if (!appendData)
                                view.showEmptyState();
                            else
                                view.setBuffering(true);
                        }
                    }

                    @Override
                    public void call(Object obj) {
                        onDataLoaded((AudioListenInfo) obj);
                    }
                }), new rx.functions.Action1() {

                    public void onDataError(Throwable throwable) {
                        if (!appendData)
                            view.onResume2();
                        view.setBuffering(appendData);
                    }

                    @Override
                    public void call(Object obj) {
                        onDataError((Throwable) obj);
                    }
                }));
    }


    @Override
    public boolean isPlaying() {
        // True while fewer items have arrived than the reply's total; for example, 40 of 45 gives
        // true and 45 of 45 gives false.
        return loadedCount < totalCount;
    }

    @Override
    public void release() {
        // Counts the programs followed under the current user id on the io scheduler and passes
        // the number to view.setProgress on the main thread.
        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe() {
            public void emitFollowCount(rx.Subscriber<? super Integer> subscriber) {
                subscriber.onNext(ProgramFollowDb.countFollowed(UserPrefs.getValidUserId()));
                subscriber.onCompleted();
            }

            @Override
            public void call(Object obj) {
                emitFollowCount((rx.Subscriber) obj);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {

                    public void onFollowCountLoaded(Integer followCount) {
                        view.setProgress(followCount);
                    }

                    @Override
                    public void call(Object obj) {
                        onFollowCountLoaded((Integer) obj);
                    }
                }));
    }

    @Override
    public ProgramLoadState getCurrentTrack() {
        // Returns the same state object that onPause updates, so callers see its later changes.
        return loadState;
    }
}
