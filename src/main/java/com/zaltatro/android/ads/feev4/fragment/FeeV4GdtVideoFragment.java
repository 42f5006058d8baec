/*
 * Loads and plays a rewarded video ad from the ad SDK, reports show and click to an AdController,
 * and sends a close statistic when the page ends. The host calls setParams with the parent
 * fragment, ad item, task id and finishOnComplete flag. The SDK listener drives the flow. A load
 * shows the ad if it is unshown and not near expiry, and a reward sets the rewarded flag and
 * submits a coupon task. Completion either calls onAdEnd or shows the controller's close dialog.
 * Close, or an error followed by a short delay, ends in reportAndClose, which reports and then
 * finishes the page and possibly its activity.
 */
package com.zaltatro.android.ads.feev4.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.feev4.presenter.AdController;
import com.zaltatro.android.ads.feev4.presenter.AdEndListener;
import com.zaltatro.android.ads.feev4.model.FeeV4Models;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.zaltatro.framework.tasksys.coupon.MetricsTypeCouponTask;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;

import de.greenrobot.event.EventBus;

import java.util.Locale;

@FragmentId(value = 176327152)
public class FeeV4GdtVideoFragment extends FeeV4CommonFragment implements AdEndListener {
    private final String tag = "FeeV4GdtVideoFragment";

    private ViewGroup container;

    private boolean adLoaded;
    // 视频素材是否缓存完毕
    private boolean adCached;

    private TangramRewardAD rewardAD;
    private DelegateFragment parentFragment;
    private FeeV4Models.AdResult.AdItem adInfo;
    /**
     * Milliseconds from onADShow to onADComplete. If the video is closed before it completes, this
     * stays 0, and that 0 is what the close report and event carry.
     */
    private long watchDuration = 0;
    private String taskId;
    /**
     * true：播放完毕不弹关闭对话框，关闭页面时发送领取事件
     */
    private boolean finishOnComplete;

    public FeeV4GdtVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ahi, container, false);
        this.container = (ViewGroup) view.findViewById(R.id.a0p);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each onViewCreated builds a new reward ad and resets both load flags, so a recreated
        // view starts a fresh request.
        rewardAD = new TangramRewardAD(getContext(), "YOUR_GDT_APP_ID", "YOUR_GDT_REWARD_POS_ID", rewardListener);
        adLoaded = false;
        adCached = false;
        rewardAD.setLoadAdParams(SplashUtils.buildAdParams());
        rewardAD.loadAD();
        // The controller is cached from the parentFragment value at this moment, so setParams must
        // already have run for the controller to get the parent.
        getController();

    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private AdController controller = null;

    /**
     * Lazily builds one controller and reuses it for show, click and the close dialog.
     */
    private AdController getController() {
        if (controller == null) {
            controller = new AdController(parentFragment, this);
        }
        return controller;
    }

    private TangramRewardADListener rewardListener = new TangramRewardADListener() {
        // Both timestamps live in the listener and use wall-clock time; onADShow sets startTime
        // and onADComplete sets endTime.
        private long startTime;
        private long endTime;

        @Override
        public void onADLoad() {
            DebugLog.info(tag,
                    "eCPM = " + rewardAD.getECPM() + " , eCPMLevel = " + rewardAD.getECPMLevel() + " , ExpireTimestamp = "
                            + rewardAD.getExpireTimestamp());
            // 广告数据加载成功回调
            adLoaded = true;
            // 广告数据加载成功后
            if (!adLoaded || rewardAD == null) {
                DebugLog.error("mikewang", "成功加载广告后再进行广告展示！");
                return;
            }
            // hasShown prevents showing the same loaded ad twice; an already shown ad is only
            // logged.
            if (!rewardAD.hasShown()) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long expireTimestamp = rewardAD.getExpireTimestamp();
                // Shows only while more than 3000 ms remain before the expire timestamp, compared
                // with elapsedRealtime. For example, with expiry at 50000, a time of 46000 shows
                // the ad, while 48000 logs it as expired and shows nothing.
                if (elapsedRealtime < expireTimestamp - 3000) {
                    // 此条广告的过期时间没有到
                    try {
                        // The close-dialog tips are set before showAD. A failure here is printed,
                        // and the ad is still shown.
                        rewardAD.setRewardADCloseDialogTips("观看视频%d秒后，可获得奖励",
                                null,
                                null,
                                "观看视频%d秒后，可获得奖励",
                                null,
                                null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    rewardAD.showAD();
                    DebugLog.error(tag, "未过期." + "SystemClock.elapsedRealtime():" + elapsedRealtime + "  rewardVideoAD.getExpireTimestamp():"
                            + expireTimestamp);
                } else {
                    // 此条广告已经过期，请再次请求广告后进行广告展示！
                    DebugLog.error(tag, "过期." + "SystemClock.elapsedRealtime():" + elapsedRealtime + "  rewardVideoAD.getExpireTimestamp():"
                            + expireTimestamp);
                }
            } else {
                DebugLog.error(tag, "此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        }

        @Override
        public void onADPlay(TangramRewardADData tangramRewardADData) {
            DebugLog.info(tag, "onADPlay: adId:" + tangramRewardADData.getAdId() + " " + tangramRewardADData.getECPM());
        }

        @Override
        public void onADCached() {
            adCached = true;
            DebugLog.debug(tag, "onVideoCached");
        }

        @Override
        public void onADShow() {
            // Starting the clock at show means watchDuration counts only time the video was on
            // screen.
            startTime = System.currentTimeMillis();
            if (parentFragment != null) {
                // The parent's loading dialog is closed once the video is actually visible.
                parentFragment.dismissProgressDialog();
            }

            if (adInfo != null) {
                getController().onAdShow(adInfo);
            }
            DebugLog.debug(tag, "onADShow");
        }

        @Override
        public void onADExpose() {
            DebugLog.debug(tag, "onADExpose");
        }

        @Override
        public void onReward() {
            DebugLog.debug(tag, "onReward");
            // Set only here and never cleared. It feeds isRewarded, the close report label and the
            // MusicFeesEvent.
            rewarded = true;

            // Submits task 5 as a MetricsTypeCouponTask of the same type to the task system, then
            // records a reward trace.
            TaskSysManager.getInstance().submit(5, new MetricsTypeCouponTask(5));
            StatisticsReporter.reportTrace(EasyTraceKeys.FEE_VIDEO_REWARD);
        }

        @Override
        public void onADClick() {
            DebugLog.debug(tag, "onADClick");
            if (adInfo != null) {
                getController().onAdClick(adInfo);
            }
        }

        @Override
        public void onADComplete() {
            DebugLog.debug(tag, "onVideoComplete");
            endTime = System.currentTimeMillis();

            // 播放结束到界面释放
            if (finishOnComplete) {
                onAdEnd();
            } else {
                getController().buildCloseDialog().show();
            }

            // Computed after the branch. For example, a show at 10000 and completion at 25000 give
            // 15000.
            watchDuration = endTime - startTime;
        }

        @Override
        public void onADClose() {
            DebugLog.debug(tag, "onADClose");

            reportAndClose();
        }

        @Override
        public void onError(AdError adError) {
            DebugLog.error(tag, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg()));
            ToastUtils.showToast(getContext(), "没有可展示的广告");
            dismissProgressDialog();
            if (parentFragment != null) {
                parentFragment.dismissProgressDialog();
            }
            // The page closes 1000 ms after the toast. new Handler() posts to the looper of the
            // thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAndClose();
                }
            }, 1000);
        }
    };

    /**
     * Must be called before onViewCreated, because getController there captures parentFragment.
     * finishOnComplete comes from the host's auto-receive-coupon flag.
     */
    public void setParams(DelegateFragment parentFragment, FeeV4Models.AdResult.AdItem adInfo, String taskId, boolean finishOnComplete) {
        this.parentFragment = parentFragment;
        this.adInfo = adInfo;
        this.taskId = taskId;
        this.finishOnComplete = finishOnComplete;
    }

    @Override
    public void onAdEnd() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean rewarded = false;

    /**
     * Package-level override read by the hosting FeeV4PlayVideoFragment.
     */
    @Override
    boolean isRewarded() {
        return rewarded;
    }

    /**
     * Sends a synchronous trace holding the watch duration as text and a full-play or partial-play
     * label. Reporting comes before finishPage, which may end this fragment and its activity.
     */
    private void reportAndClose() {
        StatisticsEvent event = new StatisticsEvent(this.getContext(), EasyTraceKeys.FEE_VIDEO_CLOSE)
                .setIvarr2(watchDuration + "")
                .setFs(rewarded ? "完整播放" : "未完整播放");
        event.setSyncTrace();
        StatisticsReporter.report(event);

        finishPage();
    }

    private void finishPage() {
        // This event's first flag is false, and it carries the measured duration and the reward
        // state.
        if (finishOnComplete) {
            if (DebugLog.enabled) {
                DebugLog.debug("lmh-log-ad", "finish--1");
            }
            EventBus.getDefault().post(new MusicFeesEvent(false, watchDuration, rewarded));
        }
        // When a parent is set, the parent page closes without animation; otherwise this fragment
        // finishes itself.
        if (parentFragment != null) {
            parentFragment.finishWithoutAnimation();
        } else {
            finish();
        }

        // Outside MediaActivity the page sits in its own activity, which is finished too. That
        // activity, for example FeeV4VideoActivity, may post its own MusicFeesEvent in onDestroy.
        if (getActivity() != null && !(getActivity() instanceof MediaActivity)) {
            getActivity().finish();
        }
    }
}
