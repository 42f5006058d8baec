/*
 * Fetches the followed streamers who are live and hands each result to one DataCallback on the
 * main thread. Each loadData call passes these checks in order: a valid user id, a valid follow
 * cache, then an elapsed refresh interval or a pending force flag, and last the resumed state.
 * onResume and forceRefresh both end in loadData. invalidateCache only zeroes the last load time,
 * so the next loadData passes the interval check. A fetchTime in a response resets the interval
 * used for the next check.
 */
package com.zaltatro.android.app.navigation.localentry;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.FollowDataHolder;
import com.zaltatro.common.fxdialog.followstar.FollowStarListRequest;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.net.ErrorType;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description: 实时关注开播逻辑处理类
 */

public class FollowArtistLiveDelegate {

    /**
     * Receives the full result when the request succeeded with rooms or when it did not succeed,
     * and receives null otherwise.
     */
    public interface DataCallback {

        void onDataLoaded(FollowLiveDataResult result);
    }

    private static final String FOLLOW_ARTIST_LIVE_TAG = "FollowArtistLiveDelegate";


    private boolean invalidated;

    private DataCallback listener;

    /**
     * Toggled by onPause and onResume, and checked only after the interval test has passed.
     */
    private boolean resumed;

    private DelegateFragment fragment;

    /**
     * Wall-clock milliseconds when the last request started, or 0 after invalidateCache.
     */
    private long lastLoadTime;
    // 刷新间隔，单位毫秒
    private long refreshIntervalMs = 60 * 1000;

    /**
     * Cleared only when a request actually starts. If forceRefresh runs while paused, logged out
     * or with an invalid cache, the flag stays set and the next onResume loads at once.
     */
    private boolean forceUpdate;

    public FollowArtistLiveDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_MY_LIVE_ENTRY, -2L);
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    /* start 刷新控制相关方法 */
    public void loadData() {
        // These early returns leave forceUpdate and lastLoadTime unchanged.
        if (UserPrefs.getValidUserId() <= 0)
            return;

        if (FollowDataHolder.getInstance().getCache() == null || !FollowDataHolder.getInstance().getCache().isCacheValid())
            return;

        // Example: lastLoadTime 10000, interval 60000, now 65000 gives 55000, which is less than
        // 60000, so the call is skipped unless forceUpdate is set.
        if (forceUpdate || System.currentTimeMillis() - lastLoadTime >= refreshIntervalMs) {

            if (!resumed)
                return;

            forceUpdate = false;
            if (DebugLog.enabled) {
                DebugLog.printFlow(FOLLOW_ARTIST_LIVE_TAG, "loadFollowArtistLiveData");
            }

            // The time is stamped when the request starts, not when it ends, so further calls
            // within the interval do not start a second request while one is in flight.
            lastLoadTime = System.currentTimeMillis();
            ApmReporter2.getInstance().recordCount(ApmDataEnum.APM_FX_MY_LIVE_ENTRY, -2L);
            // The empty item only triggers the chain, and subscribeOn runs the request creation on
            // the IO scheduler.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<FollowLiveDataResult>>() {
                        @Override
                        public Observable<FollowLiveDataResult> call(String s) {
                            return Observable.create(new Observable.OnSubscribe<FollowLiveDataResult>() {

                                @Override
                                public void call(Subscriber<? super FollowLiveDataResult> subscriber) {
                                    FollowStarListRequest request = new FollowStarListRequest(fragment.getContext());
                                    request.requestFollowStars(new com.zaltatro.fanxing.pro.net.DataCallback<FollowLiveDataResult>(FollowLiveDataResult.class) {
                                        @Override
                                        public void success(FollowLiveDataResult data, long spendTime) {
                                            FollowedStarStats.reportRequest(data);
                                            subscriber.onNext(data);
                                            subscriber.onCompleted();
                                        }

                                        @Override
                                        public void fail(int statusCode, String msg, ErrorType errorType) {
                                            FollowedStarStats.reportRequest(null);
                                            // A failed request is turned into an empty result
                                            // rather than an error, so handleResult still runs and
                                            // resets the interval.
                                            subscriber.onNext(new FollowLiveDataResult());
                                            subscriber.onCompleted();
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FollowLiveDataResult>() {
                        @Override
                        public void call(FollowLiveDataResult result) {
                            handleResult(result);
                        }

                        private void handleResult(FollowLiveDataResult result) {

                            // First case: success with a non-empty room list and the user still
                            // logged in. Second case: a non-success result, passed on so the
                            // listener can tell it apart. Anything else, such as success with no
                            // rooms or a user who logged out meanwhile, gives null.
                            if (result != null && result.isSuccess() && result.getRoomInfos() != null && !result.getRoomInfos().isEmpty() &&
                                    UserPrefs.getValidUserId() > 0) {
                                if (listener != null) listener.onDataLoaded(result);
                            } else if (result != null && !result.isSuccess()) {
                                if (listener != null) listener.onDataLoaded(result);
                            } else {
                                if (listener != null) listener.onDataLoaded(null);
                            }
                            // A server fetchTime is used as milliseconds. For example, 30000
                            // allows the next load after 30 seconds, while 0 or a null result
                            // falls back to 60 seconds.
                            refreshIntervalMs = result != null && result.fetchTime > 0 ? result.fetchTime : 60 * 1000;
                            ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_MY_LIVE_ENTRY, result != null && result.isSuccess());
                            ApmReporter2.getInstance().recordValue(ApmDataEnum.APM_FX_MY_LIVE_ENTRY, -2L);
                            ApmReporter2.getInstance().recordMax(ApmDataEnum.APM_FX_MY_LIVE_ENTRY, -2L);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the listener is not called and lastLoadTime keeps its new
                            // value, so no retry happens before the interval has passed.
                            handleError(throwable);
                        }

                        private void handleError(Throwable throwable) {
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                        }
                    });
        } else {
            if (DebugLog.enabled) {
                DebugLog.print(FOLLOW_ARTIST_LIVE_TAG, "needForceUpdate: " + forceUpdate + ", isResume: " + resumed);
            }
        }
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume(boolean needForceUpdate) {
        resumed = true;
        loadData();
    }

    public void requestRefresh() {
        forceRefresh();
    }

    /**
     * 强制刷新，不受刷新间隔影响
     */
    public void forceRefresh() {
        forceUpdate = true;
        loadData();
    }

    /**
     * Does not start a load itself. It only makes the next loadData pass the interval check.
     */
    public void invalidateCache() {
        invalidated = true;
        lastLoadTime = 0;
    }

}
