package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AINavFlowListModel;
import com.zaltatro.android.aiRead.model.feed.FeedModel;
import com.zaltatro.android.audiobook.BasePresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the feed's recommended works a page at a time. {@link #start()} loads the first page;
 * {@link #requestData()} loads the next one, or a fresh first page while a pull-down refresh is on
 * (whose works the view puts at the top). One request runs at a time. A following page that comes
 * back without works ends the feed.
 */
public class FeedPresenter extends BasePresenter {

    private final FeedContract.FeedView view;
    private final FeedModel model;
    private boolean loading = false;
    private boolean refresh = false;
    private boolean initialized = false;

    public FeedPresenter(FeedContract.FeedView view, FeedModel model) {
        this.view = view;
        this.model = model;
    }

    /** The feed for a page that names its states as {@link com.zaltatro.android.aiRead.contract.FeedContract} does. */
    public FeedPresenter(final com.zaltatro.android.aiRead.contract.FeedContract.FeedView page, FeedModel model) {
        this(new FeedContract.FeedView() {
            @Override
            public void showLoadingState() {
                page.showLoadingState();
            }

            @Override
            public void hideAllStates() {
                page.showErrorState();
            }

            @Override
            public void showContentState() {
                page.showContentState();
            }

            @Override
            public void waitForFirstStart() {
                page.waitForFirstStart();
            }

            @Override
            public void onFirstPageLoaded(AINavFlowListModel result) {
                page.onFeedLoaded(result);
            }

            @Override
            public void onNextPageLoaded(AINavFlowListModel result) {
                page.onFeedUpdated(result);
            }
        }, model);
    }

    /** Same as {@link #start()}. */
    public void loadData() {
        start();
    }

    /** Same as {@link #requestData()}. */
    public void requestFeed() {
        requestData();
    }

    /** The first page has come back (or failed): further pages may be asked for. */
    public boolean isInitialized() {
        return initialized;
    }

    public void start() {
        view.showLoadingState();
        model.setNextPage(1);
        model.setHasMore(true);
        load(1, true);
    }

    public void requestData() {
        if (!canLoad()) {
            return;
        }
        load(refresh ? 1 : model.getNextPage(), false);
    }

    /** No request is running. */
    public boolean canLoad() {
        return !loading;
    }

    public boolean hasMore() {
        return model.hasMore();
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    private void load(final int page, final boolean first) {
        loading = true;
        final boolean pullDown = refresh && !first;
        addSubscription(AiReadApi.getRecommendOpus(page)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AINavFlowListModel, AINavFlowListModel>() {
                    @Override
                    public AINavFlowListModel call(AINavFlowListModel result) {
                        view.waitForFirstStart();
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AINavFlowListModel>() {
                    @Override
                    public void call(AINavFlowListModel result) {
                        loading = false;
                        if (!pullDown && result != null && result.getStatus() == 1) {
                            // A page of works moves the feed on; an empty one ends it.
                            model.setHasMore(result.isValid());
                            if (result.isValid()) {
                                model.setNextPage(page + 1);
                            }
                        }
                        deliver(first, result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        deliver(first, null);
                    }
                }));
    }

    private void deliver(boolean first, AINavFlowListModel result) {
        if (first) {
            initialized = true;
            view.onFirstPageLoaded(result);
        } else {
            view.onNextPageLoaded(result);
        }
    }

    public void destroy() {
        onDestroy();
    }
}
