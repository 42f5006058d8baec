/*
 * Loads short-video recommendation pages off the main thread, and single video details, and passes
 * the results to the attached ShortVideoContract view. loadVideoList ignores calls while a request
 * is in flight, runs RecommendProtocol.fetchRecommendList on the io scheduler and delivers the
 * outcome on the main thread. loadVideoDetail goes through a ShortVideoDetailLoader that is
 * created on first use and guarded by its own flag. attachView must run before loadVideoDetail,
 * because the loader is built from the view's activity.
 */
package com.zaltatro.android.app.tabting.recommend.shortvideo;

import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.ShortVideoDetailLoader;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.tingtab.RecommendProtocol;
import com.zaltatro.fanxing.tingtab.TingSvDataModel;
import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class ShortVideoPresenter implements ShortVideoContract.Presenter {

    private ShortVideoContract.View view;
    private TingSvDataModel dataModel;
    private Subscription subscription;
    /**
     * True from the start of requestVideos until its success or error callback runs, or until
     * detachView cancels the request.
     */
    private boolean requesting = false;
    /**
     * Set while a detail request is pending; it guards loadVideoDetail.
     */
    private boolean loadingMore = false;
    private ShortVideoDetailLoader videoLoader;

    public ShortVideoPresenter() {
        ShortVideoSettings.init(KGCommonApplication.getContext(), false);
    }

    @Override
    public void attachView(ShortVideoContract.View view) {
        this.view = view;
        // Hands this presenter back to the view, so each side holds a reference to the other.
        view.setPresenter(this);
    }

    @Override
    public void detachView() {
        // Cancels a pending list request and clears requesting, so the next loadVideoList can run.
        if (subscription != null && !subscription.isUnsubscribed()) {
            SubscriptionUtils.unsubscribe(subscription);
            requesting = false;
        }
    }

    @Override
    public void loadVideoList(int from, final int page, String categoryId, String categoryName) {
        // A call made while a page is loading is dropped, not queued, even if it asks for another
        // page or category.
        if (requesting) {
            return;
        }
        if (view != null) {
            view.dismissLoading();
        }
        requestVideos(from, page, categoryId, categoryName);
    }

    private void requestVideos(final int from, final int page, final String categoryId, final String categoryName) {

        if (dataModel == null) {
            dataModel = new TingSvDataModel();
        }
        requesting = true;
        // Any earlier subscription is cancelled before the new one is stored.
        RxUtils.unsubscribeAll(subscription);
        // The user id is read on the calling thread, before the work moves to the io scheduler.
        final long userId = UserPrefs.getValidUserId();
        subscription = Observable.just((Object) null).map(new Func1<Object, RecommendProtocol.RecommendResult>() {
            @Override
            public RecommendProtocol.RecommendResult call(Object o) {
                boolean uploadRecomData = RecommendProtocol.shouldUploadRecData();

                RecommendProtocol protocol = new RecommendProtocol();
                // The fifth argument is from != 2, which is true for every source except 2; for
                // example, from 1 passes true.
                return protocol.fetchRecommendList(userId, page, categoryId, categoryName, from != 2, uploadRecomData);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendProtocol.RecommendResult>() {
                    @Override
                    public void call(RecommendProtocol.RecommendResult result) {
                        // Cleared before the view check, so a missing view never leaves later
                        // requests blocked.
                        requesting = false;

                        if (view == null) {
                            return;
                        }

                        // An error code of 0 means success; a null result is reported as code -1
                        // with an empty message.
                        if (result != null && result.getErrorCode() == 0) {
                            view.showVideoList(page, result.isHasNext(), result.getVideos(), from);
                        } else {
                            int errorCode = (result != null) ? result.getErrorCode() : -1;
                            String errorMsg = (result != null) ? result.getErrorMsg() : "";
                            view.showError(errorCode, errorMsg, from);
                        }
                    }
                }, (new SimpleErrorAction1() {
                    @Override
                    public void call(Throwable e) {
                        super.call(e);
                        requesting = false;
                        if (view == null) {
                            return;
                        }
                        // Thrown errors are reported with a fixed code and an empty message, after
                        // the base action has handled the throwable.
                        view.showError(1000031, "", from);
                    }
                }));
    }

    @Override
    public void loadVideoDetail(String videoId, String videoToken) {
        // The loader is created once, on the first call, from the activity that the view returns,
        // so the view must be attached by then; a later change of view does not rebuild it.
        if (videoLoader == null) {
            videoLoader = new ShortVideoDetailLoader(view.tryMarkVisible());
        }
        // Only one detail request at a time. The flag is reset on failure and on success.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        videoLoader.requestVideoDetail(videoId, videoToken, new ResultCallback<TingSvVideoEntity>() {
            @Override
            public void onSuccess(TingSvVideoEntity result) {
                loadingMore = false;
                if (view == null){
                    return;
                }
                // A null success result clears the flag but shows nothing.
                if (result == null) {
                    return;
                }
                view.showVideoDetail(result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failure only releases the guard; the view is not told.
                loadingMore = false;
            }
        });
    }
}
