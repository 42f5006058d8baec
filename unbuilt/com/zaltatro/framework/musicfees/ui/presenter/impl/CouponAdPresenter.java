/*
 * Handles the ad-for-coupon route of a fee check. It listens on the EventBus for AdStateEvent
 * between registerEvents and releaseEvents, and when an ad finishes it asks CouponAdTaskManager
 * whether the ad task earned a coupon. A received coupon is applied to the stored KGMusicWrapper,
 * which is then played or passed to the list fee task; failures either show the fee dialog again
 * or end the flow through feeCallback. shouldIntercept and onPlayResult capture the song and
 * wrapper, so one of them must run before ad events arrive. adOnly marks an interception that went
 * to the VIP page, and finished keeps a completed ad from being handled twice.
 */
package com.zaltatro.framework.musicfees.ui.presenter.impl;

import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.FxToastUtil;
import com.zaltatro.framework.musicfees.FeeStatusChecker;
import com.zaltatro.framework.musicfees.ListFeeTask;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.CouponAdTaskManager;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDialogEntity;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDialogUtils;
import com.zaltatro.framework.musicfees.ui.event.AdStateEvent;
import com.zaltatro.framework.musicfees.ui.dialog2.BaseFeePresenter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.zaltatro.framework.tasksys.entity.MyCoupon;

import de.greenrobot.event.EventBus;

/**
 * 优惠券/广告相关的业务逻辑处理类.
 */

public class CouponAdPresenter extends BaseFeePresenter {
    private SongInfo2 playInfo;
    private KGMusicWrapper musicWrapper;
    /**
     * Set when shouldIntercept jumps to the VIP page; from then on only completed ad events are
     * handled, and the fee dialog is never re-shown.
     */
    protected boolean adOnly;
    /**
     * True once a completed ad event has been processed; showFeeDialog resets it before re-running
     * the fee check.
     */
    private boolean finished;

    public CouponAdPresenter(FeeTask a) {
        super(a);
    }

    public void setPlayArgs(KGMusicWrapper wrapper, SongInfo2 info) {
        musicWrapper = wrapper;
        playInfo = info;
    }

    @Override
    public void registerEvents() {
        super.registerEvents();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean shouldIntercept(int type, SongInfo2 info, KGMusicWrapper wrapper, FeeFrontInterceptDialogEntity entity) {
        setPlayArgs(wrapper, info);
        boolean intercepted = FeeFrontInterceptDialogUtils.jumpToVipPage(this, type, info, entity);
        if (intercepted) {
            adOnly = true;
        }
        return intercepted;
    }

    @Override
    public void onPlayResult(int opRes, SongInfo2 songInfo, KGMusicWrapper kgMusicWrapper) {
        setPlayArgs(kgMusicWrapper, songInfo);
        super.onPlayResult(opRes, songInfo, kgMusicWrapper);
    }

    /**
     * greenrobot EventBus delivers AdStateEvent here, by the onEvent method name, once
     * registerEvents has run.
     */
    public void onEvent(AdStateEvent event) {
        onAdEvent(event);
    }

    void onAdEvent(AdStateEvent event) {
        if (event == null) {
            return;
        }
        if (adOnly && !event.isCompleted()) {
            // 此时只在广告完成时才进行后续处理
            return;
        }
        // An exit before completion re-shows the fee dialog. Otherwise, a first completed event
        // sets finished and checks the task, and a second completed event is dropped by the
        // finished guard. An event that is neither exited nor completed still checks the task but
        // leaves finished false.
        if (event.isExited() && !finished) {
            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "收到广告退出的通知");
            showFeeDialog();
        } else {
            if (finished) {
                if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "hasFinish:" + finished);
                return;
            }
            finished = event.isCompleted();
            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "收到广告退出的通知2");
            // Dismissal is posted to the UI thread because the event may be delivered off the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feeStrengthenInterceptDialog != null && feeStrengthenInterceptDialog.isShowing()) {
                        if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "mFeeStrengthenInterceptDialog isShowing() dimsiss");
                        feeStrengthenInterceptDialog.dismiss();
                    }
                }
            });
            // 检测当前的广告任务是否已经完成.
            CouponAdTaskManager.getInstance().checkAdTaskFinished(getActivity(), event.isCompleted(), event.getTaskInfo(),
                    new CouponAdTaskManager.AdTaskCallback() {

                        @Override
                        public void onCouponReceived(MyCoupon.CouponInfo couponInfo) {
                            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "onReceiveSuc");
                            useCoupon(couponInfo);
                        }

                        @Override
                        public void onAdTaskFailed(int errorCode, ApmRecord apmRecord) {
                            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "onReceiveError:"+errorCode);
                            String str;
                            // Codes 31202 to 31204 mark the task as completed in TaskSysManager
                            // and show an already-done message; any other code shows a
                            // network-retry message.
                            if ((31203 == errorCode) || (31204 == errorCode) || (31202 == errorCode)) {
                                TaskSysManager.getInstance().setTaskCompleted(true);
                                str = "您已完成过该项任务，无法再次听全曲哦";
                            } else {
                                str = "网络异常，请重试";
                            }

                            // A null APM record is reported as an empty string.
                            String netApmData = apmRecord == null ? "" : apmRecord.toString();
                            String errorMessage = "userID" + UserPrefs.getValidUserId()
                                    + "-errorCode:" + errorCode + "-netApmData:" + netApmData;
                            ExceptionReporter.getInstance().report(11888063, errorMessage);
                            if (DebugLog.isDebug) {
                                DebugLog.info(CouponAdPresenter.class.getSimpleName(), errorMessage
                                        + Log.getStackTraceString(new Exception("onReceiveError")));
                            }
                            ToastUtils.show(KGApplication.getContext(), str);
                            // With adOnly the flow ends; otherwise the fee dialog is offered
                            // again.
                            if (adOnly) {
                                feeCallback.onFinish();
                            } else {
                                showFeeDialog();
                            }
                        }

                        @Override
                        public void onPlayAdRequired() {
                            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "onTaskUnFinish");
                            showFeeDialog();
                        }

                        @Override
                        public void onAdTaskError(String msg) {
                            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "onOtherError");
                            ToastUtils.show(KGApplication.getContext(), "请重试");
                            feeCallback.onFinish();
                            String errorMessage = "userID" + UserPrefs.getValidUserId()
                                    + "-errorMSg:" + msg;
                            ExceptionReporter.getInstance().report(11888063, errorMessage);
                            if (DebugLog.isDebug) {
                                DebugLog.info(CouponAdPresenter.class.getSimpleName(), errorMessage
                                        + Log.getStackTraceString(new Exception("onOtherError")));
                            }
                        }
                    });
        }
    }

    /**
     * Re-runs the fee check only when a song is known and still lacks play privilege. Clearing
     * finished lets the next ad event be handled, and onPlayResult goes back through the base
     * presenter. With no song, or with privilege granted, the fee flow finishes.
     */
    private void showFeeDialog() {
        if (adOnly) {
            return;
        }
        if (playInfo != null && !MusicFeeUtils.hasPlayPrivilege(playInfo)) {
            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "doShow");
            int opRes = FeeStatusChecker.getInstance().checkFee(playInfo, true);
            finished = false;
            onPlayResult(opRes, playInfo, musicWrapper);
        } else {
            if (DebugLog.isDebug) DebugLog.debug("xyz-log-ad", "callFinish");
            feeCallback.onFinish();
        }
    }

    /**
     * A missing wrapper or coupon only shows a failure toast, and the method still continues. A
     * list fee task with a full-length wrapper is told result 1000; in any other case the wrapper
     * is played directly. Events are released in both cases and -2 is returned.
     */
    public int useCoupon(MyCoupon.CouponInfo couponInfo) {
        if (musicWrapper != null && couponInfo != null) {
            musicWrapper.setCouponId(couponInfo.getCouponID());
        } else {
            FxToastUtil.showToast(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_failure_net_music_use_coupon, 0);
        }
        if ((feeTask instanceof ListFeeTask)
                && musicWrapper != null
                && !musicWrapper.isThirtySecondClip()) {
            if (DebugLog.isDebug) {
                DebugLog.debug("xyz-log-", "2来自于listenFeeTask 并且不是30s kgMusicWrapper:" + musicWrapper.toDebugString());
            }
            feeTask.notifyResult(1000);
            ToastUtils.show(KGApplication.getContext(), KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.auto_use_coupon_listen_vip_song_tips));
        } else {
            PlaybackServiceUtil.playMusicWrapper(musicWrapper);
            ToastUtils.show(KGApplication.getContext(), KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.auto_use_coupon_listen_vip_song_tips));
        }

        releaseEvents();
        return -2;
    }

    @Override
    public void releaseEvents() {
        super.releaseEvents();
        EventBus.getDefault().unregister(this);
    }
}
