/*
 * Pages a user's followers into FollowersView, 30 per request. onLoadStart resets paging when idle
 * and requests a refresh. onLoadEnd requests the next page only while idle and while more remain.
 * Each request checks and sets the loading flag on the main thread, fetches on the io scheduler,
 * and then handles the result back on the main thread. As a result, the reactive chain only
 * touches loading, page, loadedCount and hasMore on the main thread. View callbacks are
 * null-checked.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 土豪关注者列表 Presenter
 */
public class TuHaoFollowersPresenter implements TuHaoContract.ItemActionCallback {

    private DelegateFragment fragment;
    private TuHaoContract.FollowersView view;
    private long userId;

    /**
     * Set when a request passes the filter and cleared on any result or error, which blocks
     * overlapping requests.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Next page to fetch, 1-based. It is advanced only after a successful response, so a failed
     * page is retried on the next load.
     */
    private int page = 1;

    private rx.Subscription subscription;

    public TuHaoFollowersPresenter(long userId, DelegateFragment fragment,
                                   TuHaoContract.FollowersView view) {
        this.userId = userId;
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Followers received since the last reset; this is compared with total_count to decide
     * hasMore.
     */
    private int loadedCount;

    @Override
    public void onLoadStart() {
        // During an in-flight load the counters are left alone. The refresh below is then dropped
        // by the filter if that load is still running.
        if (!loading) {
            page = 1;
            loadedCount = 0;
            hasMore = true;
        }
        loadFollowers(true);
    }

    @Override
    public void onLoadEnd() {
        if (!loading && hasMore) {
            loadFollowers(false);
        }
    }

    private void loadFollowers(boolean refresh) {
        // just(page) captures the page at call time, but the map below returns the field's current
        // value, and that is what gets fetched.
        subscription = rx.Observable.just(page)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return isNotLoading((Integer) o);
                    }

                    public Boolean isNotLoading(Integer p) {
                        return !loading;
                    }
                })
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return markLoadingAndGetPage((Integer) o);
                    }

                    public Integer markLoadingAndGetPage(Integer p) {
                        loading = true;
                        // refresh is the captured method argument and picks which start and
                        // failure notices the view receives.
                        if (refresh) {
                            notifyRefreshStart();
                        } else {
                            notifyLoadMoreStart();
                        }
                        return page;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchFollowers((Integer) o);
                    }

                    public TuHaoFollowersEntity fetchFollowers(Integer p) {
                        // Runs on the io scheduler and asks for page p with 30 entries per page.
                        return TuHaoApi.fetchFollowers(userId, p, 30);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((TuHaoFollowersEntity) o);
                    }

                    public void handleResult(TuHaoFollowersEntity data) {
                        loading = false;
                        // A null response, a status other than 1, or missing data or fans counts
                        // as a failure, and page is not advanced.
                        if (data == null || data.getStatus() != 1
                                || data.getData() == null || data.getData().getFans() == null) {
                            notifyFailure(refresh);
                            return;
                        }
                        page++;
                        // A total_count of 0 shows the empty state and leaves loadedCount
                        // unchanged; otherwise the list is shown or appended.
                        if (data.getData().getTotal_count() == 0) {
                            notifyEmpty();
                        } else {
                            notifyHasData();
                            List<TuHaoFollowersEntity.DataBean.FansBean> list = data.getData().getFans();
                            if (refresh) {
                                onRefreshFans(list);
                            } else {
                                onLoadMoreFans(list);
                            }
                            loadedCount += list.size();
                        }
                        int totalCount = data.getData().getTotal_count();
                        // Example with total_count 65: pages 1 and 2 bring loadedCount to 60, so
                        // more remain. Page 3 adds 5, reaching 65 and clearing hasMore. With a
                        // total of 0, the check 0 >= 0 clears it at once.
                        if (loadedCount >= totalCount) {
                            hasMore = false;
                        }
                        // rank is passed as -1 for the follower list.
                        notifyTotalCount(totalCount, -1);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        // Clearing the flag here lets a later onLoadStart or onLoadEnd retry;
                        // without it, every later request would be filtered out.
                        loading = false;
                        notifyFailure(refresh);
                    }
                });
    }

    private void notifyFailure(boolean refresh) {
        if (refresh) {
            notifyRefreshError();
        } else {
            notifyLoadMoreError();
        }
    }

    private void onRefreshFans(List<TuHaoFollowersEntity.DataBean.FansBean> list) {
        if (view != null) {
            view.showFollowers(list);
        }
    }

    private void onLoadMoreFans(List<TuHaoFollowersEntity.DataBean.FansBean> list) {
        if (view != null) {
            view.appendFollowers(list);
        }
    }

    private void notifyRefreshStart() {
        if (view != null) {
            view.showLoading();
        }
    }

    private void notifyRefreshError() {
        if (view != null) {
            view.hideLoading();
        }
    }

    private void notifyEmpty() {
        if (view != null) {
            view.showEmptyState();
        }
    }

    private void notifyHasData() {
        if (view != null) {
            view.hideRefresh();
        }
    }

    private void notifyLoadMoreStart() {
        if (view != null) {
            view.showRetry();
        }
    }

    private void notifyLoadMoreError() {
        if (view != null) {
            view.showError();
        }
    }

    private void notifyTotalCount(int totalCount, int rank) {
        if (view != null) {
            view.updatePageCount(totalCount, rank);
        }
    }
}
