/*
 * Loads a program list from AiReadApi.getUserRadioList page by page for a
 * UserListContract.UserListView, and deletes programs from it. refreshOpusList fetches a page to
 * replace the list and loadMoreOpusList fetches one to append. Both record the server's end flag
 * in reachedEnd, which hasMore passes back to the view through setLoadingState. updateOpusComment
 * sends a delete request and returns the result together with the item it concerned. Requests
 * subscribe on the io scheduler and call the view on the main thread.
 */
package com.zaltatro.android.audiobook.aireadradio.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.aireadradio.contract.UserListContract;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OpusCommentPresenter extends BasePresenter{

    private UserListContract.UserListView view;
    /**
     * Only assigned here, so isViewAttached always returns true in this class.
     */
    private int viewState = 1;  //当前controller与Activity的连接是否存在
    /**
     * Stays 1 and is sent as the first argument of every getUserRadioList call, separately from
     * the page argument.
     */
    private int pageNo = 1;
    /**
     * Updated from each accepted response's isEnd; hasMore returns its negation.
     */
    private boolean reachedEnd = false;  //是否加载到数据尾部

    public OpusCommentPresenter(UserListContract.UserListView view) {
        this.view = view;
    }

    /**
     * 刷新
     */
    public void refreshOpusList(long model, final int page, int size , final boolean load) {
        // load gates the loading indicator, the empty page and the error handling. With load
        // false, a failed or erroring refresh leaves the view untouched apart from refreshView.
        if (isViewAttached() && load) {
            view.showLoading();
        }
        Subscription subscription = AiReadApi.getUserRadioList(pageNo,model, page, size)
                .map(new Func1<AIReadRadioUserListBean, AIReadRadioUserListBean>() {
                    @Override
                    public AIReadRadioUserListBean call(AIReadRadioUserListBean aiReadRadioUserListBean) {
                        // This map sits before observeOn, so refreshView runs on the thread the
                        // response is emitted on, not the main thread. It runs for every response,
                        // including null or invalid ones, before any check.
                        view.refreshView();
                        return aiReadRadioUserListBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIReadRadioUserListBean>() {
                    @Override
                    public void call(AIReadRadioUserListBean userListBean) {
                        // A refresh is accepted on isValid, whereas load-more checks isSuccess.
                        // reachedEnd is updated before setLoadingState, so a response with isEnd
                        // true yields setLoadingState(false, false).
                        if (userListBean != null && userListBean.isValid()) {
                            view.showContent();
                            reachedEnd = userListBean.isEnd();
                            view.onListLoaded(userListBean, page);
                            view.setLoadingState(false, hasMore());
                        } else {
                            if (isViewAttached() && load) {
                                view.onEmpty();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isViewAttached() && load) {
                            view.onResume2();
                        }
                    }
                });
        addSubscription(subscription);
    }

    //加载更多
    public void loadMoreOpusList(long model, final int page, int size) {
        // On failure the view gets the null or unsuccessful bean with its page, then the footer
        // error text. reachedEnd is left unchanged, so hasMore keeps its previous value.
        Subscription subscription = AiReadApi.getUserRadioList(pageNo,model, page, size)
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

    public boolean hasMore() {
        return !reachedEnd;
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    //删除节目
    public void updateOpusComment(final AIUserData data){
        // Deletes only for a non-null item while UserPrefs reports a valid user. Otherwise
        // onOpusDeleted(null, data) is called at once on the caller's thread, with data possibly
        // null.
        if (data != null && UserPrefs.hasValidUser()){
            Subscription subscription = AiReadApi.deleteRadio(data.getRadio_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ModifyOpusCommModel>() {
                        @Override
                        public void call(ModifyOpusCommModel modifyUserCommModel) {
                           // data is handed back with the result so the view knows which item it
                           // concerns; an error gives a null model.
                           view.onOpusDeleted(modifyUserCommModel,data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            view.onOpusDeleted(null,data);
                        }
                    });
            addSubscription(subscription);
        }else {
            view.onOpusDeleted(null,data);
        }
    }
}
