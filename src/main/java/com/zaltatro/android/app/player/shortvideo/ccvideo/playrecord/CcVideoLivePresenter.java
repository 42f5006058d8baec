/*
 * Looks up live-room status for the author of a short video and pushes it to listeners.
 * fetchLiveInfo filters out invalid beans, the fast live style and repeated calls for the same
 * bean, and cancels any earlier pending request. On success it copies room fields onto the bean
 * when the returned pid matches and posts an SvCCVideoLiveStatusEvent on EventBus. State is
 * guarded by the instance monitor, and reset() unsubscribes both subscriptions, clears the map and
 * lowers both flags.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import android.os.Looper;
import android.util.LongSparseArray;

import com.zaltatro.android.app.player.shortvideo.entity.SvLiveV2Entity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.event.SvCCVideoLiveStatusEvent;
import com.zaltatro.android.app.player.shortvideo.protocol.SvLiveProtocol;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CcVideoLivePresenter {

    private volatile static CcVideoLivePresenter instance;

    public static CcVideoLivePresenter getInstance() {
        if (instance == null) {
            synchronized (CcVideoLivePresenter.class) {
                if (instance == null) {
                    instance = new CcVideoLivePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the latest live request; each new fetch unsubscribes it first, so callbacks from an
     * earlier request are dropped.
     */
    private Subscription pendingFetch;
    private Subscription liveSubscription;
    private LongSparseArray<SvLiveV2Entity.DataBean> liveInfoByUserId = new LongSparseArray<>();
    private boolean isLiveInfoLoaded = false;
    private boolean noCacheLiveRequested = false; // 不走缓存请求
    /**
     * Time and bean of the last successful response, used for the 3-second duplicate check; failed
     * requests do not update them.
     */
    private long lastFetchTime = 0;
    private SvVideoInfoEntity.DataBean lastRequestedUser;

    public synchronized void reset() {
        isLiveInfoLoaded = false;
        liveInfoByUserId.clear();
        SubscriptionUtils.unsubscribe(liveSubscription);
        SubscriptionUtils.unsubscribe(pendingFetch);
        noCacheLiveRequested = false;
    }

    public synchronized void fetchLiveInfo(final SvVideoInfoEntity.DataBean dataBean) {
        if (dataBean == null || dataBean.userid <= 0 || noCacheLiveRequested) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("SvCCVideoLivePresenter", "fetchSvFocusLiveV2InfoSync: return with invalid data and mIsReqNoCacheLive = " + noCacheLiveRequested);
            }
            return;
        }
        final int liveStyle = ShortVideoSettings.getInt("dk_cc_player_live_style", 1);
        // Setting value 4 turns the lookup off entirely; the default is 1.
        final boolean isFastStyle = liveStyle == 4;
        if (isFastStyle) {
            return;
        }
        // 3秒内重复请求同一用户则跳过
        boolean stillCurrentUser = System.currentTimeMillis() - lastFetchTime < 3000 && lastRequestedUser == dataBean;
        // The bean is compared by reference, and the window counts from the last response, not the
        // last request. A new request for the same bean can therefore replace one still in flight.
        if (stillCurrentUser) {
            return;
        }
        SubscriptionUtils.unsubscribe(pendingFetch);
        // io is used only when called on the main thread; otherwise the request runs on the
        // calling thread.
        pendingFetch = new SvLiveProtocol().fetchLiveInfo(String.valueOf(dataBean.userid)).subscribeOn(Looper.myLooper() == Looper.getMainLooper() ?
                Schedulers.io() : Schedulers.immediate()).subscribe(
                new Action1<SvLiveV2Entity>() {
                    @Override
                    public void call(SvLiveV2Entity newInfo) {
                        updateFetchState();
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("SvCCVideoLivePresenter", "fetchSvFocusLiveV2InfoSync: Thread=" + Thread.currentThread().getName());
                        }
                        if (newInfo.code == 0 && newInfo.data != null) {
                            SvLiveV2Entity.DataBean liveInfo = newInfo.data;
                            if (DebugLog.isEnabled()) {
                                DebugLog.info("SvCCVideoLivePresenter", "fetchSvFocusLiveV2InfoSync get new roomIds: " + JsonUtils.toJson(liveInfo));
                            }
                            // Fields are copied only when the response pid matches the bean's
                            // userid, but the event below is posted either way.
                            if (dataBean.userid == liveInfo.pid) {
                                dataBean.room_id = liveInfo.room_id;
                                dataBean.live_type = liveInfo.live_type;
                                dataBean.isStar = liveInfo.isStar;
                            }
                            EventBus.getDefault().post(new SvCCVideoLiveStatusEvent(liveInfo));
                        }
                        synchronized (CcVideoLivePresenter.this) {
                            noCacheLiveRequested = false;
                        }
                    }

                    private void updateFetchState() {
                        synchronized (CcVideoLivePresenter.this) {
                            lastFetchTime = System.currentTimeMillis();
                            lastRequestedUser = dataBean;
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("SvCCVideoLivePresenter", "fetchSvFocusLiveV2InfoSync: error");
                        }
                        throwable.printStackTrace();
                        synchronized (CcVideoLivePresenter.this) {
                            noCacheLiveRequested = false;
                        }
                    }
                }
        );
    }

}
