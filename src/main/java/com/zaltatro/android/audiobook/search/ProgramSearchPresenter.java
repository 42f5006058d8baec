package com.zaltatro.android.audiobook.search;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.ProgramSearchContract;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.netmusic.base.AlbumSearchRequest;
import com.zaltatro.framework.netmusic.entity.SingerDetail;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs the program page's searches: a keyword's first page (which replaces the results) and its
 * further pages (which are appended), 20 albums a page. Only the latest request is kept; starting
 * another drops the one still running.
 */
public class ProgramSearchPresenter extends BasePresenter implements ProgramSearchContract.Presenter {

    private static final int PAGE_SIZE = 20;

    private final ProgramSearchContract.View view;
    private Subscription current;
    /** The last page loaded (0 before any). */
    private int page;
    private boolean hasMore;
    private boolean loading;

    public ProgramSearchPresenter(ProgramSearchContract.View view) {
        this.view = view;
    }

    @Override
    public void reset() {
        cancel();
        page = 0;
        hasMore = false;
        view.clearResults();
        view.onHistoryLoaded(SearchHistoryUtil.getHistory(KGCommonApplication.getContext()));
    }

    @Override
    public void requestSearch(String keyword) {
        cancel();
        page = 0;
        hasMore = false;
        view.clearResults();
        view.showLoading();
        load(keyword, 1);
    }

    @Override
    public boolean canLoadMore() {
        return hasMore && !loading;
    }

    @Override
    public void loadMore(String keyword) {
        if (!canLoadMore()) {
            return;
        }
        load(keyword, page + 1);
    }

    @Override
    public void destroy() {
        cancel();
        super.destroy();
    }

    private void cancel() {
        if (current != null) {
            current.unsubscribe();
            current = null;
        }
        loading = false;
    }

    private void load(final String keyword, final int requestPage) {
        loading = true;
        current = Observable.create(new Observable.OnSubscribe<SingerDetail>() {
            @Override
            public void call(Subscriber<? super SingerDetail> subscriber) {
                SingerDetail detail = new AlbumSearchRequest(KGCommonApplication.getContext()).search(keyword, requestPage, "", false);
                view.onReadyForFirstStart();
                subscriber.onNext(detail);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerDetail>() {
                    @Override
                    public void call(SingerDetail detail) {
                        loading = false;
                        onResult(detail, requestPage);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        onResult(null, requestPage);
                    }
                });
        addSubscription(current);
    }

    private void onResult(SingerDetail detail, int requestPage) {
        boolean first = requestPage == 1;
        if (detail == null || !detail.isSuccess()) {
            if (first) {
                view.showRetry();
            } else {
                view.onLoadError(0, null);
            }
            return;
        }
        boolean empty = detail.getAlbums() == null || detail.getAlbums().isEmpty();
        if (first && empty) {
            hasMore = false;
            view.onDataEmpty();
            view.showEmpty();
            return;
        }
        page = requestPage;
        hasMore = !empty && detail.getTotal() > page * PAGE_SIZE;
        if (!empty) {
            if (first) {
                view.onDetailLoaded(detail);
                view.showContent();
            } else {
                view.onDetailLoaded(detail);
                view.onDetailRefreshed(detail);
            }
        }
        view.onLoadComplete(hasMore, true);
    }
}
