/*
 * Loads a program list from AiReadApi.getSubscribedRadioList page by page for a
 * UserListContract.UserListView. refreshUserList shows loading and fetches a page that replaces
 * the list, while loadMoreUserList fetches one to append. Both keep reachedEnd in step with the
 * server's isEnd flag so hasMore can be passed back through setLoadingState. Requests subscribe on
 * the io scheduler and call the view on the main thread.
 */
package com.zaltatro.android.audiobook.aireadradio.presenter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.aireadradio.contract.UserListContract;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.common.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserListPresenter extends BasePresenter {

    private UserListContract.UserListView view;
    /**
     * Only assigned here, so isViewAttached is always true and the loading, empty and onResume2
     * calls in refreshUserList always run.
     */
    private int viewState = 1;  //当前controller与Activity的连接是否存在
    private int pageNo = 1;
    private int offset = 0;
    private int retryCount = 0;
    private boolean reachedEnd = false;  //是否加载到数据尾部

    public UserListPresenter(UserListContract.UserListView view) {
        this.view = view;
    }

    /**
     * 刷新
     */
    public void refreshUserList(long model, final int page, int size) {
        if (isViewAttached()) {
            view.showLoading();
        }
        Subscription subscription = AiReadApi.getSubscribedRadioList(model, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIReadRadioUserListBean>() {
                    @Override
                    public void call(AIReadRadioUserListBean userListBean) {
                        // A refresh is accepted on isValid; a null or invalid response shows the
                        // empty page, while an error calls onResume2. Example: isEnd false gives
                        // setLoadingState(false, true), so the view may ask for more.
                        if (userListBean != null && userListBean.isValid()) {
                            view.showContent();
                            reachedEnd = userListBean.isEnd();
                            view.onListLoaded(userListBean, page);
                            view.setLoadingState(false, hasMore());
                        } else {
                            if (isViewAttached()) {
                                view.onEmpty();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isViewAttached()) {
                            view.onResume2();
                        }
                    }
                });
        addSubscription(subscription);
    }

    //加载更多
    public void loadMoreUserList(long model, final int page, int size) {
        // Load-more accepts a response on isSuccess. On failure or error the view gets
        // onLoadMoreFailed with the bean or null, then the footer error text, and reachedEnd keeps
        // its old value.
        Subscription subscription = AiReadApi.getSubscribedRadioList(model, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIReadRadioUserListBean>() {
                    @Override
                    public void call(AIReadRadioUserListBean userListBean) {
                        if (userListBean != null && userListBean.isSuccess()) {
                            reachedEnd = userListBean.isEnd();
                            view.showContent();
                            view.onMoreLoaded(userListBean, page);
                            view.setLoadingState(false, hasMore());
                        } else {
                            view.onLoadMoreFailed(userListBean, page);
                            view.showMessage(0,
                                    KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onLoadMoreFailed(null, page);
                        view.showMessage(0,
                                KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }
                });

        addSubscription(subscription);
    }

    private boolean isViewAttached() {
        return viewState == 1;
    }

    /**
     * True until an accepted response reports isEnd.
     */
    public boolean hasMore() {
        return !reachedEnd;
    }

    /**
     * Adds nothing to BasePresenter.destroy.
     */
    @Override
    public void destroy() {
        super.destroy();
    }
}
