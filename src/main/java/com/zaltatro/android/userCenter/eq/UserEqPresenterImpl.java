/*
 * Loads one page of a user's sound-effect items for UserEqView. The request runs on the I/O
 * scheduler through EqDataLoader with a page size of 30, and the result comes back on the main
 * thread. Before the request it shows the full loading view for page 1, or the footer spinner for
 * later pages. Afterwards it hides the footer, hands the result (or null on error) to showResult,
 * and disables paging once the total fits in the pages loaded. Each subscription is added to a
 * manager that cancel clears.
 */
package com.zaltatro.android.userCenter.eq;

import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.protocol.EqDataLoader;
import com.zaltatro.android.common.subscription.SubscriptionManager2;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserEqPresenterImpl implements UserEqPresenter {

    private UserEqView view;
    private long userId;
    protected SubscriptionManager2 commentManager;

    public UserEqPresenterImpl(UserEqView view, long userId) {
        this.view = view;
        this.userId = userId;
        initCommentManager();
    }

    private void initCommentManager() {
        commentManager = SubscriptionManager2.create();
    }

    @Override
    public void loadPage(final int page) {
        if (page == 1) {
            view.showLoadingView();
        } else {
            view.showFooterLoading();
        }

        // Starting from just the user id, observeOn(Schedulers.io()) moves the following map onto
        // an I/O thread, so the blocking load doesn't run on the caller's thread.
        Observable<Long> valueObservable = Observable.just(userId);
        Subscription subscription = valueObservable.observeOn(Schedulers.io()).map(new Func1<Long, EqResult>() {

            @Override
            public EqResult call(Long id) {
                return fetchEqInfo(id);
            }

            private EqResult fetchEqInfo(Long id) {
                EqDataLoader dataLoader = new EqDataLoader();
                // The page size 30 must match the one UserEqFragment.loadNextPage uses in its
                // paging math.
                return dataLoader.load(2, page, 30, id);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EqResult>() {
                    @Override
                    public void call(EqResult result) {
                        onEqLoaded(result);
                    }

                    private void onEqLoaded(EqResult result) {
                        view.hideFooterLoading();
                        view.showResult(result);
                        // Status 1 with a total of at most page * 30 marks the last page; for
                        // example, total 45 on page 2 gives 45 <= 60.
                        if (result != null && result.getStatus() == 1 && result.getTotal() <= page * 30) {
                            view.disableLoadMore();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideFooterLoading();
                        // Errors are reported as a null result, which showResult treats as a
                        // failed page.
                        view.showResult(null);
                    }
                });

        commentManager.add(subscription);
    }

    @Override
    public void cancel() {
        // Called from the fragment's onDestroyView.
        commentManager.clear();
    }
}
