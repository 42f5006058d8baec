package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.favorite.FavoriteManager;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.player.base.PlayerListener;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.kpi.GoHotConfig;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.lang.ref.WeakReference;
import java.util.List;

@com.zaltatro.common.base.FragmentId(value = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements com.zaltatro.android.mv.data.list.ItemInfo,
        com.zaltatro.android.mv.playback.PlaybackContract.Callback, com.zaltatro.android.mv.comment.CommentContract.CommentView,
        FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment,
        ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    public static Object glContext;
    public static boolean sAutoPlay = true;
    private static boolean isSeekInProgress;
    private static boolean mvLoaded;
    private static boolean mvPaused;
    public static SurfaceHolder surfaceHolder;
    public int videoWidth;
    protected boolean fullScreen;
    protected boolean controlsShown;
    protected boolean fromSearchBanner;
    protected Drawable favoriteDrawable;
    protected Drawable fullBackground;
    SharedPreferences listPrefs;
    CommonDialog offlineDialog;
    MvPreferences mPlayHelper;
    MomentsQualityAdapter momentsAdapter;
    ListView commentListView;
    private MvSelectDialog mvSelectDialog;
    private View loadingView;
    private TextView unicomTipText;
    private View errorView;
    private TextView errorText;
    private boolean controlsRequested;
    private VideoBean videoBean;
    private boolean isShortVideo;
    private MvMenuPopup volumePopup;
    private PopupMenuFactory mPlaybackController;
    private KpiTracker kpiTracker;
    AbsFrameworkActivity activity;
    private FavoriteManager controlView;
    private AudioQuality selectedQuality;
    private boolean screenOff;
    private long lastPauseTime;
    private PlayerListener playerListener;
    protected KGTransImageButton backButton;
    private boolean hasPendingProgress = false;
    private final int firstPresetValue;
    private final int secondPresetValue;
    private final int thirdPresetValue;
    public boolean hasRange;
    protected MV currentMV;
    protected boolean isMvCompletion;
    protected int errorPosition;
    protected boolean isFailed;
    protected boolean hasStarted;
    protected boolean isLocked;
    protected boolean autoPlay;
    protected boolean isBuffering;
    protected boolean autoPlayPending;
    boolean isMobileAllowed;
    String apmPara1;
    boolean isLoadingRecommend;
    List<PlayRecord> mPlayQueue;
    private boolean commentsVisible;
    private boolean embedded;
    private boolean hasLocalFile;
    private long mvFileSize;
    private boolean showUnicomTip;
    private PlaybackHandler handler;
    private long mSeekTarget;
    private boolean traceFlag;
    private boolean isPlayerMVShowed;
    private boolean pendingControlState;
    private LoadInfo loadInfo;
    private long bufferTimeMs;
    private long bufferBytes;
    private ServiceInstructionHandler instructionHandler;
    private boolean isBufferFull;
    private final PopupWindow.OnDismissListener dismissListener2;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected final Handler uiHandler;
    private final BroadcastReceiver actionReceiver;

    private class PlayRecord {
        public MV mv;
        public int index;
        public long startTime;
        public long duration;

        PlayRecord(MV mv, int index, long startTime, long duration) {
            this.mv = mv;
            this.index = index;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    private class TaskHandler extends InstructionHandler {
        TaskHandler(String name) {
            super(name);
        }

        /**
         * Ignored after destroy. What 4 clears isRequestingData and posts message 42 with argument
         * 2 to uiHandler. What 5 is handled only when obj is a String. Any other value is dropped.
         */
        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int what = instruction.what;
            if (what != 4) {
                if (what == 5 && instruction.obj instanceof String) {
                    ChildMVPlaybackFragment.this.handleInstructionText((String) instruction.obj);
                }
            } else {
                ChildMVPlaybackFragment.this.isRequestingData = false;
                com.zaltatro.android.handler.HandlerUtils.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending refresh callback does not keep a destroyed fragment
     * alive.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh trace is sent only when exactly 20 comments are shown. The refresh
                // itself always runs.
                if (fragment.commentView.getShowCount() == 20) {
                    com.zaltatro.common.statistics.trace.TraceSubmitter.submit(new com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask(fragment.getContext(),
                            com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_COMMENT_REFRESH, "\u8bc4\u8bba\u5237\u65b0"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    private static class DialogOfflineButtonListener implements CommonDialog.OnOptionClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogOfflineButtonListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onOptionClick(int option) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // A multi-option dialog proceeds only on option 1. A single-option dialog proceeds on
            // any option.
            if (fragment != null && !fragment.isDestroyed && (!fragment.offlineDialog.isMultiOption() || option == 1)) {
                fragment.offlineOptionChosen = true;
                fragment.offlineDialog.dismissDialog();
                // After a failure, any pending instruction 5 is removed first, so only one retry
                // is queued, 1000 ms later. Otherwise playback restarts at once.
                if (fragment.isFailed) {
                    fragment.instructionHandler.removeInstructions(5);
                    fragment.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                } else {
                    fragment.restartPlayback();
                }
                if (DebugLog.DEBUG) {
                    DebugLog.d("dev-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + fragment.isFailed);
                }
            }
        }

        @Override
        public void onCancelClick() {}

        @Override
        public void onOKClick() {}
    }

    @Override
    public void onDestroy() {
        logPlayback("onDestroy");
        // Set before super.onDestroy() and before any stop or release call below.
        com.zaltatro.common.player.engine.PlayerEngine.markDestroying(true);
        super.onDestroy();
        saveVideoBeanProgress();
        dismissPopups();
        releaseLocalFile();
        // Stop statistics and the 3000 error report are sent only when the play state is not 0, 6
        // or 7 and the buffer is not full. A completed MV skips the KPI and play records but still
        // gets the error report.
        if (getPlayState() != 0 && getPlayState() != 6 && getPlayState() != 7 && !isBufferFull) {
            kpiTracker.onStop(getPlayPosition());
            if (!isMvCompletion) {
                sendKpiStatistics();
                sendPlayStatistics(-1, 301);
            }
            reportPlayError(com.zaltatro.common.player.kgplayer.PlayerError.ErrorCode.ErrorCode_3000);
        }
        // Only a non-embedded instance stops playback when it is destroyed.
        if (!embedded) {
            stopPlayback(true);
        }
        // Set before the handler queues are cleared and before the engine is released.
        // TaskHandler, CommentRefreshListener and DialogOfflineButtonListener check this flag and
        // do nothing once it is set.
        isDestroyed = true;
        releaseResources();
        uiHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        instructionHandler.removeCallbacksAndInstructions(null);
        getTaskHandler().removeCallbacksAndInstructions(null);
        getReportTaskHandler().removeCallbacksAndInstructions(null);
        // These fields are static and shared by every instance. Clearing them keeps a later
        // instance from picking up this one's surface or GL context.
        surfaceHolder = null;
        glContext = null;
        // The engine release, the traffic reset and the file-holder removal run on the background
        // executor, so they can finish after onDestroy returns. They use this fragment's hold file
        // id.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.common.player.engine.PlayerEngine.release();
                com.zaltatro.common.player.engine.PlayerManager playerManager = com.zaltatro.common.player.engine.PlayerManager.getInstance();
                if (playerManager.getPlayerType() == com.zaltatro.common.player.engine.PlayerManager.PlayerType.SoftDeCodePlayer
                        && playerManager.getPlayer() != null) {
                    playerManager.getPlayer().release();
                }
                com.zaltatro.framework.service.ipc.client.traffic.TrafficManager.setTraffic(
                        com.zaltatro.common.network.traffic.TrafficType.TRAFFIC_MV_PLAY, -1L);
                com.zaltatro.common.player.engine.PlayerEngine.resetState();
                com.zaltatro.common.filemanager.service.api.FileManagerService.removeHolder(
                        com.zaltatro.common.constant.FileHolders.MV_PLAYBACK,
                        ChildMVPlaybackFragment.this.getHoldFileId());
            }
        });
        MvMenuPopup volumePopup = this.volumePopup;
        if (volumePopup != null) {
            volumePopup.dismiss();
            this.volumePopup = null;
        }
        dismissDialogs(mvSelectDialog);
        controlView.release();
        PlayerListener playerListener = this.playerListener;
        if (playerListener != null) {
            com.zaltatro.common.player.engine.PlayerEngine.removeListener(playerListener);
        }
        com.zaltatro.common.broadcast.BroadcastUtils.unregister(actionReceiver);
        // Static, so it must be reset here or the next instance would start with a seek still
        // marked as in progress.
        isSeekInProgress = false;
        if (DebugLog.DEBUG) {
            DebugLog.info("ChildMVPlaybackFragment", "onDestroy");
        }
    }

    /**
     * Accepts a null array and null entries. Only dialogs that are showing are dismissed.
     */
    private void dismissDialogs(Dialog... dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Only when the stored bean matches the current MV by hash. A finished MV stores 0 so it
     * starts from the beginning next time. playPosition mirrors resumePosition.
     */
    private void saveVideoBeanProgress() {
        if (isSameVideoBean()) {
            this.videoBean.resumePosition = isMvCompletion ? 0L : getPlayPosition();
            VideoBean videoBean = this.videoBean;
            videoBean.playPosition = videoBean.resumePosition;
        }
    }

    private boolean isSameVideoBean() {
        VideoBean videoBean = this.videoBean;
        // A null bean, a null MV or an empty bean hash never counts as the same video. Hashes are
        // compared ignoring case.
        return videoBean != null && currentMV != null && !TextUtils.isEmpty(videoBean.hash)
                && this.videoBean.hash.equalsIgnoreCase(currentMV.getHash());
    }

    private void releaseLocalFile() {
        MV mv = currentMV;
        // The flag is cleared before the release call, so a second call does nothing.
        if (mv != null && hasLocalFile) {
            hasLocalFile = false;
            com.zaltatro.common.filemanager.service.api.FileManagerService.releaseFile(mv.getFileKey());
        }
    }

    private void sendPlayStatistics(int exitReason, int ehc) {
        if (currentMV == null) {
            return;
        }
        long playedTime = com.zaltatro.common.player.engine.PlayerEngine.getCurrentPosition();
        long[] playTimes = computePlayTimes(playedTime);
        com.zaltatro.framework.statistics.easytrace.entity.MvPlayTraceEntity entity = new com.zaltatro.framework.statistics.easytrace.entity.MvPlayTraceEntity();
        entity.setTotalPlayTime(playTimes[3]);
        entity.setFileName(currentMV.getFileName() + "." + MV.FILE_EXT);
        entity.setHash(currentMV.getHashOf(selectedQuality));
        entity.setPlayPosition(playedTime);
        entity.setFormat(currentMV.getFormat());
        entity.setMvName(currentMV.getMvName());
        entity.setEndPosition((long) getPlayPosition());
        entity.setSingerId(currentMV.getSingerId());
        entity.setBufferTime((int) this.bufferTimeMs);
        entity.setLoadTime(kpiTracker.getLoadTime());
        entity.setPlayDuration(kpiTracker.getPlayTime());
        entity.setVideoType(isShortVideo ? "\u77ed\u7247" : "MV");
        entity.setEhc(ehc);
        // A zero ehc or zero total play time is reported together with a stack trace, but the
        // entity is still submitted.
        if (ehc == 0 || playTimes[3] == 0L) {
            DisplayUtils.reportException(1200032,
                    "sendMVPlayBi: doTrace: newEhc = " + ehc + ", totalPlayTime = " + playTimes[3] + ", \n"
                    + Log.getStackTraceString(new Throwable()));
        }
        long bufferTimeMs = this.bufferTimeMs;
        // Guards the division below. Long division by zero would throw ArithmeticException.
        // Example: 2,097,152 bytes in 1000 ms gives 2,097,152 * 1000 / (1000 * 1024) = 2048 KB/s.
        if (bufferTimeMs != 0L) {
            // buffered bytes per buffering millisecond, as KB/s
            entity.setDownloadSpeed((int) (bufferBytes * 1000L / (bufferTimeMs * 1024L)));
        }
        // Source type precedence: local play 4, offline play 1, otherwise decided by the storage
        // of the local file. With no local file id, no source type is set.
        if (isLocalPlay) {
            entity.setSourceType(4);
        } else if (isOfflinePlay) {
            entity.setSourceType(1);
        } else if (currentMV.getLocalFileId() > 0L) {
            int storageType = com.zaltatro.android.common.utils.StorageTypeUtils.getStorageType(
                    com.zaltatro.common.filemanager.store.FileStore.getPath(currentMV.getLocalFileId()));
            if (storageType == com.zaltatro.android.common.utils.StorageTypeUtils.TYPE_EXTERNAL) {
                entity.setSourceType(4);
            } else if (storageType == com.zaltatro.android.common.utils.StorageTypeUtils.TYPE_INTERNAL) {
                entity.setSourceType(2);
            } else {
                entity.setSourceType(3);
            }
        }
        entity.setIsVideo(true);
        entity.setChannel(currentMV.getChannel());
        entity.setMvType(currentMV.getMvType());
        entity.setExitReason(exitReason);
        entity.setSeekTarget(mSeekTarget);
        updateTraceState();
        entity.setSourceId(currentMV.getSourceInfo().getSourceId());
        // While playing, the current time is used. Otherwise the time of the last pause is used.
        if (com.zaltatro.common.player.engine.PlayerEngine.isPlaying()) {
            entity.setTimestamp(System.currentTimeMillis());
        } else {
            entity.setTimestamp(lastPauseTime);
        }
        entity.setTraceFlag(traceFlag);
        // A non-numeric mix song id is logged and skipped. Zero or negative ids are not set.
        if (!TextUtils.isEmpty(currentMV.getMixSongId())) {
            try {
                long parseLong = Long.parseLong(currentMV.getMixSongId());
                if (parseLong > 0L) {
                    entity.setMixSongId(parseLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        com.zaltatro.common.statistics.trace.TraceSubmitter.submitTask(new MusicTraceTask(activity, MusicTraceTask.convert(entity)));
    }

    private void sendKpiStatistics() {
        if (currentMV == null) {
            return;
        }
        recordPlayedFile();
        int pageEntry;
        // Without arguments both entries are -1. Otherwise the entry resolved from the page path
        // wins when it is positive, with the argument value (default -1) as fallback.
        if (getArguments() != null) {
            int argumentEntry = getArguments().getInt("mv_page_entry_key", -1);
            pageEntry = com.zaltatro.common.base.PageEntryResolver.getEntry(getPagePath());
            if (pageEntry <= 0) {
                pageEntry = argumentEntry;
            }
        } else {
            pageEntry = -1;
        }
        int bannerEntry;
        if (getArguments() != null) {
            bannerEntry = getArguments().getInt("mv_kan_rec_ad_bannner_key", -1);
        } else {
            bannerEntry = -1;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("mvstatistics", "pageEntry = " + pageEntry + ",  pagepath = " + getPagePath());
        }
        int defaultFlag = 0;
        if (!isLocalPlay && !isOfflinePlay) {
            // Online plays flag a duration of at least 30000. Local and offline plays send a
            // different flag set without the duration check.
            int playedLong = com.zaltatro.common.player.engine.PlayerEngine.getDuration() >= 30000 ? 1 : defaultFlag;
            com.zaltatro.common.statistics.StatisticsSender.send(new GoHotConfig(activity, 1, 0, playedLong, 0, pageEntry, bannerEntry));
        } else {
            com.zaltatro.common.statistics.StatisticsSender.send(new GoHotConfig(activity, 0, 1, 0, 0, pageEntry, bannerEntry));
        }
    }

    private void recordPlayedFile() {
        // A failure here is only logged, so the KPI statistics are still sent.
        try {
            com.zaltatro.common.filemanager.store.FilePlayRecorder.markPlayed(currentMV.getHash());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void showVolumePopup(boolean fromKey) {
        if (DebugLog.DEBUG) {
            DebugLog.d("BLUE", "vol pop show");
        }
        showMediaControls(0);
        if (playBar != null) {
            MvMenuPopup volumePopup = this.volumePopup;
            if (volumePopup != null && !volumePopup.isShowing() && !isLocked) {
                // Posted so the popup is shown after playBar is laid out. The null check is
                // repeated because onDestroy may clear volumePopup before this runs.
                playBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ChildMVPlaybackFragment.this.volumePopup == null) {
                            return;
                        }
                        // The negative y offset places the popup above the bar: volume item height
                        // plus play bar height plus a 50 dp margin.
                        ChildMVPlaybackFragment.this.volumePopup.show(ChildMVPlaybackFragment.this.activity,
                                ChildMVPlaybackFragment.this.playBar, 10,
                                -(ChildMVPlaybackFragment.this.getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.mv_vol_item_height)
                                + ChildMVPlaybackFragment.this.getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.mv_play_bar_height)
                                + ChildMVPlaybackFragment.this.getVolumePopupMargin()), fromKey);
                    }
                });
            }
        }
    }

    private int getVolumePopupMargin() {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at density 3.0 the 50 dp margin is 150 px.
        return (int) TypedValue.applyDimension(1, 50.0F, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onScreenStateChanged(int state) {
        logPlayback("onScreenStateChanged");
        if (DebugLog.DEBUG) {
            DebugLog.d("ChildMVPlaybackFragment", "state : " + state);
        }
        // State 0 is handled as screen off: the fragment pauses and marks screenOff. State 1
        // clears screenOff. Other states only reach super.
        if (state != 0) {
            if (state == 1) {
                screenOff = false;
            }
        } else {
            // When the menu is scrolling, the fragment finishes and returns early, so super is not
            // called for this state.
            if (isMenuScrolling()) {
                finish();
                return;
            }
            if (isMenuOpen()) {
                hideMenu(false);
            }
            pauseOnScreenOff();
            screenOff = true;
        }
        super.onScreenStateChanged(state);
    }

    // file size plus a 50 MB margin
    private long getRequiredSpace() {
        return mvFileSize + 52428800L;
    }

    /**
     * The byte count is truncated to whole MB and the comparison is strict. Example: a 10 MB file
     * needs 60 MB, so free space must be more than 60 MB.
     */
    private boolean hasEnoughSpace() {
        long requiredMB = getRequiredSpace() / 1024L / 1024L;
        return DisplayUtils.getAvailableStorageMB() > requiredMB;
    }

    private void showVideo() {
        showVideoView(true);
    }

    private void showVideoView(boolean hideLoadInfo) {
        videoContainer.requestLayout();
        videoContainer.invalidate();
        videoContainer.setVisibility(0);
        resetErrorView(hideLoadInfo);
        hideCoverView();
    }

    /**
     * Does nothing while the i6c view is visible.
     */
    private void showPausedState() {
        if (com.zaltatro.android.app.player.helper.ViewVisibilityUtils.isVisible(findViewById(com.zaltatro.android.remix.R.id.i6c))) {
            return;
        }
        restoreControlState(pendingControlState);
        removeLoadingView();
        resetErrorView(false);
        hideCoverView();
    }

    private void showCompletedState() {
        removeLoadingView();
        hideErrorView();
        showReplayView();
    }

    private void refreshPlayState() {
        // Completion takes precedence. The paused UI appears only when the engine is paused, not
        // playing, not failed and isPlayerMVShowed is false.
        if (isMvCompletion) {
            showCompletedState();
        } else if (com.zaltatro.common.player.engine.PlayerEngine.isPaused() && !isFailed
                && !com.zaltatro.common.player.engine.PlayerEngine.isPlaying() && !isPlayerMVShowed) {
            showPausedState();
        }
    }

    private void hideCover() {
        hideCoverView();
    }

    private void hideCoverView() {
        if (coverView != null) {
            coverView.setVisibility(4);
        }
    }

    private void showLoadingView() {
        DebugLog.info("qa-replay", "showMVLodingView");
        loadingView.setVisibility(0);
        findViewById(com.zaltatro.common.R.id.loading_progress).setVisibility(0);
        // The Unicom tip appears only when the proxy is enabled, the tip is allowed and the MV is
        // neither local nor offline.
        if (com.zaltatro.common.business.unicom.UnicomProxyManager.isProxyEnabled() && showUnicomTip && !isLocalPlay && !isOfflinePlay) {
            unicomTipText.setVisibility(0);
        } else {
            unicomTipText.setVisibility(8);
        }
        hidePopupMenus();
        updateControlsVisibility(false, false);
        // Previous and next stay disabled while loading.
        if (previousButton != null && nextButton != null) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    private void removeLoadingView() {
        DebugLog.info("qa-replay", "removeMVLodingView");
        loadingView.setVisibility(4);
    }

    private void initLoadInfo() {
        loadInfo = com.zaltatro.common.loadinfo.LoadInfoBuilder.create().bind(this).pageId(429271443).type(125).build();
    }

    /**
     * errorPosition is captured before the views change. isFailed makes the offline dialog retry
     * through the delayed instruction rather than restarting directly.
     */
    private void showErrorView(int messageRes) {
        com.zaltatro.android.audiobook.helper.LoadingViewHelper.showTip(loadInfo, "");
        errorPosition = getPlayPosition();
        removeLoadingView();
        errorView.setVisibility(0);
        isFailed = true;
        setErrorText(messageRes);
        onErrorShown();
        hidePopupMenus();
    }

    private void setErrorText(int messageRes) {
        // With no network, the network error text replaces the requested message.
        int textRes = !DisplayUtils.isNetworkAvailable(activity) ? com.zaltatro.common.R.string.mv_network_error : messageRes;
        errorText.setText(textRes);
    }

    private void hideErrorView() {
        resetErrorView(true);
    }

    /**
     * Always clears isFailed. The load tip is hidden only when hideLoadInfo is true.
     */
    private void resetErrorView(boolean hideLoadInfo) {
        videoContainer.setVisibility(0);
        errorView.setVisibility(4);
        isFailed = false;
        if (hideLoadInfo) {
            com.zaltatro.android.audiobook.helper.LoadingViewHelper.hideTip(loadInfo);
        }
    }

    public void showMediaControlsDefault() {
        showMediaControls(5000);
    }

    /**
     * When locked, canShowControls decides whether controls appear. Message 2 is re-sent at once.
     * The auto-hide message 1 is cancelled and rescheduled only for a positive delay, so a delay
     * of 0 keeps the controls up.
     */
    private void displayControls(int hideDelay, boolean animate) {
        if (!isControlsShowing()) {
            if (!isLocked) {
                updateControlsVisibility(true, animate);
            } else {
                updateControlsVisibility(canShowControls(), animate);
            }
        }
        updateSystemUi();
        this.uiHandler.removeMessages(2);
        this.uiHandler.sendEmptyMessage(2);
        this.uiHandler.removeMessages(1);
        if (hideDelay > 0) {
            Handler uiHandler = this.uiHandler;
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), hideDelay);
        }
    }

    private void setControlsVisibility(boolean visible) {
        updateControlsVisibility(visible, false);
    }

    private void hideControls() {
        if (DebugLog.DEBUG) {
            DebugLog.info("1", "mShowing:" + isControlsShowing() + "---isMVCompletion:" + isMvCompletion
                    + "---isPlayerMVShowed:" + isPlayerMVShowed);
        }
        // No change while isPlayerMVShowed is true. The comment list is hidden in every case.
        if (isControlsShowing() && !isPlayerMVShowed) {
            setControlsVisibility(canShowControls());
            controlsRequested = false;
        }
        updateSystemUi();
        commentListView.setVisibility(8);
    }

    /**
     * Only on API 19 and above, in landscape. The work is posted so that the controller's
     * visibility is read after pending layout.
     */
    private void updateSystemUi() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        if (!isLandscape) {
            return;
        }
        controllerView.post(new Runnable() {
            @Override
            public void run() {
                if (ChildMVPlaybackFragment.this.controllerView.getVisibility() == 0) {
                    ChildMVPlaybackFragment.this.videoContainer.setSystemUiVisibility(1028);
                } else {
                    ChildMVPlaybackFragment.this.videoContainer.setSystemUiVisibility(1028);
                }
                if (ChildMVPlaybackFragment.this.fullScreen) {
                    if (ChildMVPlaybackFragment.this.hasRange && !ChildMVPlaybackFragment.this.commentsVisible) {
                        DisplayUtils.hideSystemBars(ChildMVPlaybackFragment.this.decorView, ChildMVPlaybackFragment.this.getContext(), false);
                    } else {
                        DisplayUtils.showSystemBars(ChildMVPlaybackFragment.this.decorView, ChildMVPlaybackFragment.this.getContext(), false);
                    }
                } else if (!DisplayUtil.hasNotch(ChildMVPlaybackFragment.this.getContext())
                        && !DisplayUtil.isCurvedScreen(ChildMVPlaybackFragment.this.getContext())
                        && !DisplayUtil.hasPunchHole(ChildMVPlaybackFragment.this.getContext())) {
                    DisplayUtils.hideSystemBars(ChildMVPlaybackFragment.this.decorView, ChildMVPlaybackFragment.this.getContext(), false);
                }
            }
        });
    }

    /**
     * Landscape only. Direction 0 picks one icon and any other value picks the second. A pending
     * hide (17) is cancelled, so the panel stays until scheduleHideSeekPanel queues it again 2000
     * ms later.
     */
    @SuppressLint("SetTextI18n")
    private void showSeekPanel(int direction) {
        if (!isLandscape) {
            return;
        }
        seekPanel.setVisibility(0);
        setControlsVisibility(false);
        seekTimeText.setText(timeTextViews[1].getText());
        seekDurationText.setText("/" + durationTextViews[1].getText());
        if (direction == 0) {
            setIconResource(seekDirectionIcon, com.zaltatro.android.remix.R.drawable.cgh);
        } else {
            setIconResource(seekDirectionIcon, com.zaltatro.android.remix.R.drawable.cgg);
        }
        uiHandler.removeMessages(17);
    }

    private void scheduleHideSeekPanel() {
        uiHandler.sendEmptyMessageDelayed(17, 2000L);
    }

    private void hideSeekPanel() {
        if (seekPanel != null) {
            seekPanel.setVisibility(8);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showVolumePanel() {
        if (!isLandscape) {
            return;
        }
        RelativeLayout volumePanel = this.volumePanel;
        int defaultPercent = 0;
        volumePanel.setVisibility(0);
        setControlsVisibility(false);
        // The popup is created lazily here because it supplies the volume values.
        if (volumePopup == null) {
            volumePopup = new MvMenuPopup(activity, dismissListener2);
        }
        int maxVolume = volumePopup.getMaxVolume();
        // A max volume of 0 shows 0%. Example: 7 of 15 gives 7 * 100 / 15 = 46%.
        int percent = maxVolume != 0 ? volumePopup.getCurrentVolume() * 100 / maxVolume : defaultPercent;
        volumePercentText.setText(percent + "%");
        // A pending hide (18) is cancelled. scheduleHideVolumePanel queues it again 2000 ms later.
        uiHandler.removeMessages(18);
    }

    private void hideVolumePanel() {
        if (volumePanel != null) {
            volumePanel.setVisibility(8);
        }
    }

    private void scheduleHideVolumePanel() {
        uiHandler.sendEmptyMessageDelayed(18, 2000L);
    }

    private int getDefaultStateValue() {
        return getStateValue(-1);
    }
}
