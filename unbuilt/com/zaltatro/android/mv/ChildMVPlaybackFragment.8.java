package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.dialog.WaitingDialog;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.comment.MVCommentContract;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.data.MvFavoriteManager;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.player.MvPlayerController;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.netmusic.discovery.video.VideoUrlResolver;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.business.unicom.proxy.UnicomProxyHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.core.status.PlayerStatusChecker;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

@FragmentId(id = 871081135)
@FragmentConfig(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MvFavoriteManager.FavoriteListener, MvPlayerController.PlayerStateCallback, MVCommentContract.CommentView, FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.ScrollListener, DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    public int playState;
    protected boolean fullScreen;
    protected Drawable favoriteDrawable;
    CommonDialog offlineDialog;
    MvPlayHelper mPlayHelper;
    MomentsQualityAdapter momentsAdapter;
    ListView commentListView;
    private WaitingDialog dialog;
    private MvMenuPopup volumePopup;
    AbsFrameworkActivity activity;
    private AudioQuality selectedQuality;
    private DialogKeyListener cancelListener;
    private DialogDismissListener dismissListener;
    private int mVideoWidth;
    private boolean isNeedAutoResume;
    private FeedContract adHandler;
    protected KGTransImageButton backButton;
    private final int MSG_PROGRESS;
    private final int MSG_FAIL_VIEW;
    private final int MSG_RESTART;
    private final int mMsgCode10;
    private final int MSG_NETWORK_CHECK;
    private final int mMsgCode12;
    private final int mMsgCode14;
    private final int mMsgCode15;
    private final int mMsgCode16;
    private final int mMsgCode18;
    private final int mMsgCode19;
    private final int MSG_MOBILE_RESTART;
    public boolean autoPlay;
    protected MV currentMV;
    protected int retryCount;
    protected boolean autoStart;
    protected boolean hasStarted;
    protected boolean autoSkipAd;
    protected boolean isBuffering;
    boolean isMobileAllowed;
    boolean isLoadingRecommend;
    List<PlayRecord> mPlayQueue;
    private boolean commentsReloading;
    private boolean isFlowPending;
    private boolean isMemberFlow;
    private boolean isDialogShown;
    private boolean dismissedByUser;
    private volatile boolean isPlayerActive;
    private volatile int mSyncState;
    private boolean isFullscreenMode;
    private ServiceInstructionHandler instructionHandler;
    private long bufferStartMark;
    protected final Handler uiHandler;

    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long duration;

        PlayRecord(MV mv, int position, long startTime, long duration) {
            this.mv = mv;
            this.position = position;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    private class DownloadRequest {
        String hash;
        String filename;
        String name;
        AudioQuality quality;

        boolean isCached;

        int retryCount;

    }

    private static class CommentRefreshListener implements MVCommentView.RefreshListener {

        /**
         * The listener holds the fragment only weakly and does nothing once it is collected or
         * destroyed.
         */
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.destroyed) {
                // 显示评论满20条时，刷新的情况
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.send(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    private static class WeakTouchListener implements View.OnTouchListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View view, MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.destroyed) {
                return fragment.handleTouchEvent(event);
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                DataCollector.getInstance().onTouchEvent(view, event);
            } catch (Throwable ignore) {

            }
            return handleTouch(view, event);
        }
    }

    // 无网络弹窗
    private static class OfflineDialogListener implements CommonDialog.DialogClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OfflineDialogListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onOptionClick(int which) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // In option mode only option 1 continues. Any other option is ignored and the dialog
            // stays open.
            if (fragment == null || fragment.destroyed || fragment.offlineDialog.isOptionMode()
                        && which != 1) {
                return;
            }
            // This must be set before dismissDialog(). DialogDismissListener checks it and skips
            // message 45 when the dialog was closed through this button.
            fragment.dismissedByUser = true;
            fragment.offlineDialog.dismissDialog();
            if (fragment.autoStart) {
                // Any earlier pending instruction 5 is replaced, so the restart fires once, 1
                // second after the click.
                fragment.instructionHandler.removeInstructions(5);
                fragment.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
            } else {
                fragment.resumeDownloadJob();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("mvdev-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + fragment.autoStart);
            }
        }

        @Override
        public void onCancelClick() {
            // no-op
        }

        @Override
        public void onOKClick() {
            // no-op
        }
    }

    private static class DialogDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // Message 45 is sent only when the dialog closed some other way than the option
            // button, because the button sets dismissedByUser first.
            if (fragment != null && !fragment.destroyed && !fragment.dismissedByUser) {
                // The remove-then-send pair leaves at most one message 45 queued, however many
                // dismissals arrive.
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.DEBUG) {
                    DebugLog.debug("mvdev-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
    }

    public void navigateToPlayer() {
        if (dialog == null) {
            dialog = new WaitingDialog(activity);
        }
        dialog.show();
        adHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy is used so that forcing HD here does not change the quality of the
                // current MV.
                final MV mv = getCurrentMV().copy();

                mv.setQuality(AudioQuality.HD);

                DownloadRequest request = prepareMVToPlay(mv, false, false, false);
                // A non-empty hash from the prepared request replaces the source URL.
                if (request != null && !TextUtils.isEmpty(request.hash)) {
                    mv.setSourceUrl(request.hash);
                }

                String url = mv.getSourceUrl();
                // Only when nothing is loading or playing and the MV is not playable, the URL is
                // taken from the cached HD file. If none is found, a newly made HD file is used,
                // and the URL is left as it was if that is null too.
                if (!isLoading && !isPlaying && !mv.isPlayable()) {
                    KGFile cached = CacheClearer.findFile(CacheClearer.getFileHolder(mv), AudioQuality.HD);
                    if (cached == null) {
                        cached = mv.makeFile(AudioQuality.HD, false);
                    }
                    if (cached != null) {
                        url = cached.getFilePath();
                    }
                }

                // 本地代理地址不可直接使用，改为解析出的播放地址
                final String playUrl = TextUtils.isEmpty(url) || url.contains("127.0.0.1") ?
                        VideoUrlResolver.resolve(mv) : url;
                // The dialog and navigation must run on the UI thread. selectedQuality must be
                // non-null by this point.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        NavigationUtils.startMvRingtoneActivity(activity, mv, playUrl, selectedQuality.getValue());
                    }
                });
            }
        });
    }

    /**
     * 切换到缓冲状态，状态变更成功后在UI线程处理缓冲暂停并继续下载
     */
    private void handleBuffering(final int bufferPercent) {
        // A false result means the state is already 5 or is locked at 7. Returning here keeps
        // repeated buffering callbacks from posting the pause and download resume again.
        if (!changeState(5)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (currentMV == null) {
                    return;
                }
                handlePauseWhenBuffering(bufferPercent);
                resumeDownloadJob();
            }
        });
    }

    /**
     * MV显示非全屏且提示流量
     *
     * @param autoStart 为 true 时不先暂停播放，有网络且无需流量提示时直接继续
     */
    private void showFlowDialog(boolean autoStart) {
        boolean canOpen = PreferenceManager2.getInstance().canOpenMvFlow();
        boolean isProxyOn = UnicomProxyHelper.isProxyOn();
        boolean isMVProxyValid = PlaybackServiceUtil.isMVProxyValid();
        if (DebugLog.DEBUG) {
            DebugLog.debug("mvdev-mv", "showFlowDialog canOpen : " + canOpen + ", isProxyOn : " + isProxyOn + ", isMVProxyValid : " + isMVProxyValid);
        }
        //如果没网，显示弹出网络请求弹窗
        if (!UserPrefs.isNetworkReady()) {
            //如果已经存在无网络弹窗就直接返回
            if (offlineDialog != null && offlineDialog.isDialogShowing()) {
                return;
            }
            // 出现无网络弹窗时需要先暂停播放
            if (!autoStart) {
                // With autoStart true, playback is left running while the offline dialog is up.
                PlayerEngine.pausePlayback();
            }
            //重置isPlayFromFlowDialog标志位
            dismissedByUser = false;
            //无网络，显示继续播放弹窗
            offlineDialog = new CommonDialog(getContext(), "继续播放");
            offlineDialog.setOutsideCancelable(false);
            offlineDialog.setBackCancelable(false);
            offlineDialog.setOptionMode(false);
            offlineDialog.setKeyListener(cancelListener);
            offlineDialog.setDismissListener(dismissListener);
            offlineDialog.setClickListener(new OfflineDialogListener(this));
            offlineDialog.showDialog();
            // The offline dialog never leaves a flow prompt pending. Only showPlayDialog can set
            // isFlowPending to true.
            isFlowPending = false;
        } else if (needsFlowDialog()) {
            MvPlayHelper playHelper = mPlayHelper;
            if (playHelper != null && playHelper.isVisible()) {
                playHelper.hide();
            }
            // 显示流量弹窗时，不管MV是不是在播放状态，都需要先暂停
            PlayerEngine.pausePlayback();
            showMemberDialog();
            dismissedByUser = false;
            isMemberFlow = false;
        } else if (autoStart) {
            //重置isPlayFromFlowDialog标志位
            dismissedByUser = true;
            instructionHandler.removeInstructions(5);
            instructionHandler.sendEmptyInstruction(5);
        }
    }

    private boolean needsFlowDialog() {
        boolean isNetworkConnected = DisplayUtils.isNetworkConnected(getContext());
        boolean isWifiConnected = NetworkUtils.isWifi(getContext());
        boolean isProxyOn = UnicomProxyHelper.isProxyOn();
        boolean isMVProxyValid = PlaybackServiceUtil.isMVProxyValid();
        // A prompt is needed only on a connected non-Wi-Fi network. It is skipped when the proxy
        // is on and the MV proxy is valid, and it also needs both flow preferences enabled and a
        // current MV.
        return isNetworkConnected && !isWifiConnected && !(isProxyOn && isMVProxyValid) &&
                PreferenceManager2.getInstance().canOpenMvFlow() &&
                currentMV != null &&
                AudioEffectPreferences.getInstance().isMvFlowEnabled();
    }

    /**
     * 开始播放
     */
    protected void startPlaybackIfReady() {
        // Nothing happens before the layout is ready, and downloadLayout is then hidden on either
        // branch.
        if (!layoutReady) {
            return;
        }
        if (isMvReady()) {
            refreshPlayerUI();
        } else {
            showControlsDelayed(5000, true);
        }
        downloadLayout.setVisibility(View.GONE);
    }

    private void showMemberDialog() {
        // A playing engine is stopped, and pause is then called whatever the engine state was.
        if (PlayerEngine.isPlaying()) {
            PlayerEngine.stopPlayback();
        }
        PlayerEngine.pausePlayback();
        //已存在内嵌弹窗时不再处理此处逻辑
        MvPlayHelper helper = mPlayHelper;
        // Only one embedded dialog is kept. If one is already visible, the quality buttons and the
        // other views are left unchanged.
        if (helper != null && helper.isVisible()) {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("dlgdev-log", "内嵌弹窗可见--");
            }
            return;
        }
        if (qualityView[1] != null) {
            // The quality buttons stay disabled until onClose re-enables them. onContinue does not
            // re-enable them.
            qualityView[1].setEnabled(false);
        }
        if (qualityView[0] != null) {
            qualityView[0].setEnabled(false);
        }
        hideLoadingView();
        setControlsVisible(true);
        hideErrorView();
        //需要提供继续播放功能
        MvPlayHelper.Callback callback = new MvPlayHelper.Callback() {
            @Override
            public void onContinue() {
                isNeedAutoResume = true;
                playState = 0;
                dismissedByUser = true;
                resumePlaybackIfNeeded();
            }

            @Override
            public void onClose() {
                if (qualityView[1] != null) {
                    qualityView[1].setEnabled(true);
                }
                if (qualityView[0] != null) {
                    qualityView[0].setEnabled(true);
                }
            }

            @Override
            public void onShow() {
            }
        };
        mPlayHelper = new MvPlayHelper(getActivity(), (FrameLayout) rootView, callback);
        mPlayHelper.show();
        //设置弹窗中的文字
        mPlayHelper.setVideoSize(currentMV.getSizeOf(currentMV.getQualityOf(selectedQuality)));
    }

    private void resumeDownloadJob() {
        // 如果不在下载且是从流量弹窗继续播放的，重新启动下载
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // This runs on a background thread, so currentMV is checked again here rather than
                // when the task was queued.
                if (currentMV == null) {
                    return;
                }
                boolean isDownloading = DownloadManager2.isDownloading(currentMV.getSizeHigh(), MvHolderFactory.createMvPlayHolder(autoSkipAd));
                if (DebugLog.DEBUG) {
                    DebugLog.debug("mvdev-mv", "continueDownloadJob : isDownloading = " + isDownloading
                                      + ", isPlayFromFlowDialog = " + dismissedByUser);
                }
                // A new job is created only when nothing is downloading for this MV and the user
                // chose to continue. createJob may return null, and in that case nothing starts.
                if (!isDownloading && dismissedByUser) {
                    final KGDownloadJob job = DownloadManager2.createJob(currentMV.makeFile(currentMV.getQuality(),
                                      false), MvHolderFactory.createMvPlayHolder(autoSkipAd), true, true);
                    if (job != null) {
                        if (DebugLog.DEBUG) {
                            DebugLog.info("ChildMVPlaybackFragment", "断网之后恢复网络，继续下载");
                        }
                        job.start();
                    }
                }
            }

        });
    }

    /**
     * 取消3G提示
     */
    public void dismissFlowDialog() {
        if (offlineDialog != null && offlineDialog.isDialogShowing()) {
            offlineDialog.dismissDialog();
        }
        resumeMemberDialog();
    }

    public void resumeMemberDialog() {
        // The helper is hidden only while an MV is playing.
        if (isMVPlaying()) {
            mPlayHelper.hide();
        }
    }

    private void startPendingMV() {
        if (isNeedAutoResume && isMobileAllowed) {
            // The flag is cleared before the dialog call, so each permission grant starts the
            // pending MV only once.
            isMobileAllowed = false;
            if (DebugLog.DEBUG) {
                DebugLog.verbose("dlgdev-mvdialog", "start MV");
            }
            showPlayDialog(false, false);
        }
    }

    /**
     * MV播放或显示非全屏且提示流量
     *
     * @param isNetworkErr
     * @param hideBufferInfo
     */
    private void showPlayDialog(boolean isNetworkErr, boolean hideBufferInfo) {
        isDialogShown = hideBufferInfo;
        // The dialog is shown when the network is connected but not ready, on a non-Wi-Fi network,
        // and the caller did not report a network error.
        if (!UserPrefs.isNetworkReady() && DisplayUtils.isNetworkConnected(activity) &&
                    !NetworkUtils.isWifi(activity) && !isNetworkErr) {
            // Any dialog already showing is closed first, so that only one offlineDialog exists.
            if (offlineDialog != null && offlineDialog.isDialogShowing()) {
                offlineDialog.dismissDialog();
            }
            offlineDialog = new CommonDialog(getContext(), "继续播放");
            offlineDialog.setOutsideCancelable(false);
            offlineDialog.setBackCancelable(false);
            offlineDialog.setOptionMode(false);
            offlineDialog.setKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back sends message 45 here, and the dismiss listener may send it again.
                        // The remove-then-send pattern keeps one copy queued.
                        uiHandler.removeMessages(45);
                        uiHandler.sendEmptyMessage(45);
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            offlineDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After a continue choice, isNeedAutoResume is true, so the dismissal does not
                    // send message 45.
                    if (!isNeedAutoResume) {
                        uiHandler.removeMessages(45);
                        uiHandler.sendEmptyMessage(45);
                    }
                    isFlowPending = false;
                }
            });
            offlineDialog.setClickListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onOptionClick(int which) {
                    if (offlineDialog.isOptionMode()) {
                        if (which == 1) {
                            isNeedAutoResume = true;
                            playState = 0;
                            dismissedByUser = true;
                            scheduleDelayedPlay();
                            offlineDialog.dismissDialog();
                        }
                    } else {
                        isNeedAutoResume = true;
                        playState = 0;
                        dismissedByUser = true;
                        scheduleDelayedPlay();
                        offlineDialog.dismissDialog();
                    }
                }

                @Override
                public void onCancelClick() {
                }

                @Override
                public void onOKClick() {
                }
            });
            offlineDialog.showDialog();
            // This stays true until the dialog is dismissed, and the dismiss listener clears it.
            isFlowPending = hideBufferInfo;
        } else {
            // Playback resumes directly when buffer info is hidden, when no flow prompt is needed,
            // or when the caller reported a network error. Otherwise the embedded member dialog is
            // shown.
            if (hideBufferInfo || !needsFlowDialog() || isNetworkErr) {
                isNeedAutoResume = true;
                playState = 0;
                dismissedByUser = true;
                resumePlaybackIfNeeded();
            } else {
                showMemberDialog();
            }
        }
    }

    private void scheduleDelayedPlay() {
        Message msg = Message.obtain();
        msg.what = 46;
        // Repeated calls collapse into one message 46, which fires 500 ms after the last call.
        uiHandler.removeMessages(46);
        uiHandler.sendMessageDelayed(msg, 500L);
        reloadComments();
    }

    private void handlePauseWhenBuffering(int bufferPercent) {
        logPlayback("onMVPauseWhenBuffering " + bufferPercent);
        // 缓冲百分比非负时记录缓冲开始的时间
        if (bufferPercent >= 0) {
            bufferStartMark = SystemClock.elapsedRealtime();
            onBufferTimeChange("onMVPauseWhenBuffering", false);
            hideSurface();
        }

        refreshBufferPercentage();
        if (DebugLog.DEBUG) {
            DebugLog.info("BLUE", "BufferPercentage set 0 - 1.3");
        }

        if (!autoSkipAd) {
            // Message 36 is queued after 7 s only outside fullscreen and only after more than 2
            // buffer events for this MV.
            if (!isFullscreenMode && getBufferCount(currentMV) > 2) {
                uiHandler.sendEmptyMessageDelayed(36, 7000L);
            }
        } else {
            // 卡顿超过7秒跳过
            if (DebugLog.DEBUG) {
                DebugLog.info("BLUE", "发送卡顿超过7秒跳过消息");
            }
            // Message 40 is queued without removing earlier ones, so each buffering pause adds
            // another.
            uiHandler.sendEmptyMessageDelayed(40, 7000L);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    private void deleteFileIfExists(String filePath) {
        // Null or empty paths are ignored, and a path that does not exist deletes nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new LocalFile(filePath);
        if (file.exists()) {
            FileUtils2.deleteFile(file, 0);
        }
    }

    private void requestMVFee(AudioQuality quality) {
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(currentMV);
        request.setQuality(quality);
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public boolean canHandle(MvFeeRequest other) {
                // This always returns false after pausing and sending the download trace, and
                // onFeeResult does nothing.
                pauseOnStopIfNeeded();

                // 统计
                DownloadTraceModel model = new DownloadTraceModel();
                model.setSourceType(DownloadTraceTypes.EasyTraceSourceType.Single);
                model.setCategory("视频");
                model.setEntrance("下载弹窗");
                model.setType(0);
                model.setMvName(currentMV.getSourceName());
                model.setMvStatus(String.valueOf(currentMV.getStatus()));

                model.send();

                return false;
            }

            @Override
            public void onFeeResult(boolean hasFee) {
            }
        });

        getFeeHelper().startOtherFlow(request);
    }

    private void playNext() {
        MV mv = getMvAt(getCurrentIndex() + 1);
        playMv(mv);
        StatisticsReporter.send(new EasyTraceTask(activity, EasyTraceEvent.MV_PLAY_NEXT));
    }

    private void playPrevious() {
        MV mv = getMvAt(getCurrentIndex() - 1);
        playMv(mv);
        StatisticsReporter.send(new EasyTraceTask(activity, EasyTraceEvent.MV_PLAY_PREVIOUS));
    }

    private boolean getStateLocked() {
        // The flag is volatile, so this read sees the latest write without taking the lock the
        // setter uses.
        return isPlayerActive;
    }

    private synchronized void setStateLocked(boolean state) {
        isPlayerActive = state;
    }

    /**
     * 状态0、1总是生效；其他状态与当前相同或当前为7时不生效
     *
     * @param state
     * @return
     */
    private synchronized boolean changeState(int state) {
        boolean set = true;
        int oldState = mSyncState;
        if (state == 0 || state == 1) {
            mSyncState = state;
        } else if (oldState == state || (oldState == 7 &&
                               state != 0 &&
                               state != 1)) {
            set = false;
        } else {
            mSyncState = state;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("ChildMVPlaybackFragment", "setState: setStateEffect: " + set + ", old: " + oldState + ", new: " + state + ", " + DisplayUtils.getStackTrace(new Throwable()));
        }
        if (set) {
            recordMvStatus(state);
        }
        return set;
    }

    private int getPlayMode() {
        return mSyncState;
    }

    /**
     * 显示网络不佳时降低画质的提示
     */
    private void showQualityHint() {
        if (!layoutReady) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(activity.getResources().getString(com.zaltatro.common.R.string.mv_quality_network_bad));
        AudioQuality newQuality = null;
        // Only one step down is offered. Low-quality mode suggests LE, otherwise HD goes to SD, SQ
        // to HD and RQ to SQ, and each needs a hash for the target. For example, SQ with an HD
        // hash gives a hint ending with HD's name followed by "画质".
        if (PlayerStatusChecker.isLowQualityMode()) {
            if (currentMV.getQuality() != AudioQuality.LE &&
                        hasQualityUrl(currentMV, AudioQuality.LE)) {
                newQuality = AudioQuality.LE;
            }
        } else {
            if (currentMV.getQuality() == AudioQuality.HD &&
                        hasQualityUrl(currentMV, (AudioQuality.SD))) {
                newQuality = AudioQuality.SD;
            } else if (currentMV.getQuality() == AudioQuality.SQ &&
                               hasQualityUrl(currentMV, AudioQuality.HD)) {
                newQuality = AudioQuality.HD;
            } else if (currentMV.getQuality() == AudioQuality.RQ &&
                               hasQualityUrl(currentMV, AudioQuality.SQ)) {
                newQuality = AudioQuality.SQ;
            }
        }
        if (newQuality == null) {
            return;
        }
        builder.append(newQuality.getName()).append("画质");
        qualityHintText.setText(builder);
        sharePanel.setVisibility(View.VISIBLE);
        // The suggested quality travels on the panel's tag for whoever handles the panel click.
        sharePanel.setTag(newQuality);
        infoLayout.setVisibility(View.VISIBLE);
        // Each hint restarts the 5 s timer for message 32, so only the latest hint's timer runs.
        uiHandler.removeMessages(32);
        uiHandler.sendEmptyMessageDelayed(32, 5000L);
    }

    private boolean hasQualityUrl(MV mv, AudioQuality quality) {
        // A null MV or an empty hash for that quality both count as unavailable.
        return mv != null && !TextUtils.isEmpty(mv.getHashOf(quality));
    }

    private boolean isProxyConfigured() {
        return Proxy.getDefaultHost() != null;
    }
}
