package com.zaltatro.android.mv;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.VolumeUtils;
import com.zaltatro.android.denpant.ad.CommentAdCallback;
import com.zaltatro.android.handler.HandlerHelper;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.data.MvCounter;
import com.zaltatro.android.mv.fanxing.FanxingQuery;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.favorite.MvFavoriteHelper;
import com.zaltatro.android.mv.playback.PlaybackContract;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.rx.RxUtils;
import com.zaltatro.android.permission.AppSystemUtils;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.client.DownloadManager2;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ExpiringCache;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.ipc.core.playback.state.PlayStateHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Playback page for one MV: switches between normal, portrait and landscape fullscreen layouts,
 * and tracks downloads of the current MV.
 */
@FragmentId(id = 871081135)
@FragmentConfig(id = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
        implements MvFavoriteHelper.Callback, PlaybackContract.PlaybackView, CommentContract.CommentView,
        FanxingQuery.QueryCallback,
        ScrollScaleRelativeLayout.ScaleListener,
        DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener,
        KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {

    public static Object glContext;

    /**
     * Static, so shared by every instance of this fragment. It starts as true.
     */
    public static boolean sAutoPlay = true;
    public int playState;
    public MvMatchController fanxingController;
    public int videoWidth;
    public int videoHeight;
    public SurfaceCallback surfaceCallback;
    public GLRenderer glRenderer;
    protected boolean isFullscreen;
    protected boolean controlsShown;
    private View statusBarView;
    private boolean isPortraitFullscreen;
    private long createTime;
    private boolean isLandscapeFullscreen;
    private boolean isLayoutSaved;
    AbsFrameworkActivity activity;
    private MvFavoriteHelper.Presenter favoriteHelper;
    private Subscription mSubscription;
    private long mBufferStart;
    private long mBufferEnd;
    private long mLastTick;
    private RelativeLayout.LayoutParams savedContainerParams;
    private FrameLayout.LayoutParams savedVideoParams;
    private int savedContainerHeight;
    private int savedVideoWidth;
    private int savedVideoHeight;
    private MvDownloadObserver downloadListener;
    private Subscription loadSubscription;

    protected KGTransImageButton backButton;

    final private int layoutId;
    public boolean autoPlay;
    public boolean isPortraitMv;
    public MvCounter.FavoriteCounter favoriteCounter;
    public boolean needRefresh;

    protected MV currentMV;
    protected boolean fullScreen;
    protected boolean autoPlayPending;
    protected boolean controlsLocked;
    private boolean fitToHeight;
    private boolean embedded;
    private boolean cacheOrDownloaded;
    private boolean isCacheChecked;
    private ArrayList<MV> mHistoryList;
    private boolean isDownloadChecked;
    private long downloadProgress;
    private boolean isErrorHandled;
    private boolean isErrorPending;
    private boolean isErrorShown;
    private boolean orientationLocked;
    private boolean isFirstResume;
    private CommentAdCallback denpantController;
    private int[] screenSize;
    private boolean hasSidebar;
    private boolean isFirstVisible;
    private boolean isDialogShown;
    private boolean isDestroyed2;
    private boolean isNetworkSwitched;
    private boolean isSeekCompletePending;
    private int audioVolume;

    protected final Handler uiHandler;

    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long endTime;

        PlayRecord(MV mv, int position, long startTime, long endTime) {
            this.mv = mv;
            this.position = position;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Instructions that arrive after the fragment is destroyed are dropped, so no file is deleted
     * and no UI message is posted for it.
     */
    private class PlaybackInstructionHandler extends InstructionHandler {
        PlaybackInstructionHandler(String thread) {
            super(thread);
        }

        @Override
        public void handleInstruction(Instruction command) {
            if (isDestroyed) {
                return;
            }
            switch (command.type) {
                case 5:
                    // Only String payloads are used as a path. Other data is ignored.
                    if (command.data instanceof String) {
                        deleteFileIfExists((String) command.data);
                    }
                    break;
                case 4:
                    {
                        isAdReady = false;
                        int field = 42;
                        HandlerHelper.sendMessage(uiHandler, field, 2);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private class MvSource {
        String hash;
        String path;
        String name;
        AudioQuality quality;
        boolean local;
        int type;
    }

    /**
     * Holds the fragment weakly so the comment view's listener does not keep it alive. Nothing
     * happens once it is gone or destroyed.
     */
    private static class CommentRefreshListener implements MVCommentView.RefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The statistic is sent only when exactly 20 comments are shown. The refresh runs
                // either way.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(),
                            EasyTraceEvent.MV_COMMENT_REFRESH, "\u8bc4\u8bba\u5237\u65b0"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    public void setVideoLayoutParams() {
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glView.getLayoutParams();
        if (isFullscreen) {
            Log.d("ChildMVPlaybackFragment", "setVideoLayoutParam:1 " + this.screenSize[0]);
            Log.d("ChildMVPlaybackFragment", "setVideoLayoutParam:1" + this.screenSize[1]);
            // Remember the normal layout so it can be restored when leaving fullscreen
            if (!isLayoutSaved) {
                // The saved params are the same objects that are changed below, so their sizes are
                // copied into separate fields here. Leaving fullscreen writes these copies back.
                // The isLayoutSaved guard keeps repeated fullscreen calls from overwriting the
                // normal-size copies with fullscreen values.
                this.savedContainerParams = containerParams;
                savedContainerHeight = containerParams.height;
                this.savedVideoParams = videoParams;
                savedVideoWidth = videoParams.width;
                savedVideoHeight = videoParams.height;
            }
            if (isPortraitMv) {
                isPortraitFullscreen = true;
                isLandscapeFullscreen = false;
                if (!orientationLocked) {
                    activity.setRequestedOrientation(1);
                }
                if (fitToHeight) {
                    int[] screenSize = this.screenSize;
                    videoParams.height = screenSize[0];
                    // Integer math, multiply before divide. Example: screenSize[0] = 1080 and
                    // video 720 x 1280 give width = 1080 * 720 / 1280 = 607. videoHeight must be
                    // non-zero here, and videoWidth in the branch below.
                    videoParams.width = screenSize[0] * videoWidth / videoHeight;
                } else {
                    int[] screenSize = this.screenSize;
                    videoParams.width = screenSize[0];
                    videoParams.height = screenSize[0] * videoHeight / videoWidth;
                }
            } else {
                isPortraitFullscreen = false;
                isLandscapeFullscreen = true;
                if (!orientationLocked) {
                    activity.setRequestedOrientation(0);
                }
                int height = videoParams.height = this.screenSize[0];
                // 16:9 unless the video size is known
                float ratio = 1.7777778F;
                int knownHeight = videoHeight;
                if (knownHeight > 0) {
                    int knownWidth = videoWidth;
                    if (knownWidth > 0) {
                        ratio = (float) knownWidth / knownHeight;
                    }
                }
                videoParams.width = (int) (height * ratio);
            }
            // In fullscreen the status bar spacer shrinks to 1 px. Normal mode restores it only
            // when a positive status bar height is reported.
            statusBarParams.height = 1;
            statusBarView.setLayoutParams(statusBarParams);
            // -1 is MATCH_PARENT for both dimensions.
            containerParams.width = -1;
            containerParams.height = -1;
            videoContainer.setLayoutParams(containerParams);
            glView.setLayoutParams(videoParams);
            isLayoutSaved = true;
            onVideoSizeChanged(videoParams.width, videoParams.height);
        } else {
            int[] screenSize = this.screenSize;
            int width = screenSize[0];
            int maxHeight = screenSize[1];
            // Below API 19 the usable height excludes the status bar.
            if (Build.VERSION.SDK_INT < 19) {
                maxHeight -= SystemUtils.getStatusBarHeight();
            }
            int height;
            if (isPortraitMv) {
                height = this.screenSize[0];
                width = videoWidth * height / videoHeight;
            } else {
                // Width is capped at the usable height, then 16:9 is applied. Example: width 1080
                // gives height 1080 * 9 / 16 = 607.
                if (width >= maxHeight) {
                    width = maxHeight;
                }
                height = width * 9 / 16;
            }
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getApplicationContext());
            if (statusBarHeight > 0) {
                statusBarView.setVisibility(0);
                statusBarParams.height = statusBarHeight;
                statusBarView.setLayoutParams(statusBarParams);
            }
            if (isPortraitMv) {
                // Portrait MVs go back to the exact size saved on entering fullscreen. This
                // returns early and skips the scaleLayout update below. If either saved object is
                // missing, the size is computed fresh instead.
                RelativeLayout.LayoutParams savedContainerParams = this.savedContainerParams;
                if (savedContainerParams != null) {
                    FrameLayout.LayoutParams savedVideoParams = this.savedVideoParams;
                    if (savedVideoParams != null) {
                        savedContainerParams.height = savedContainerHeight;
                        savedVideoParams.width = savedVideoWidth;
                        savedVideoParams.height = savedVideoHeight;
                        videoContainer.setLayoutParams(this.savedContainerParams);
                        glView.setLayoutParams(this.savedVideoParams);
                        isLayoutSaved = false;
                        onVideoSizeChanged(this.savedVideoParams.width, this.savedVideoParams.height);
                        return;
                    }
                }
            }
            containerParams.height = height;
            videoParams.width = width;
            videoParams.height = height;
            videoContainer.setLayoutParams(containerParams);
            glView.setLayoutParams(videoParams);
            isLayoutSaved = false;
            onVideoSizeChanged(videoParams.width, videoParams.height);
            // Portrait MVs can scale between a 16:9 height of the screen width and the full
            // height. Example: 1080 gives a range of 607 to 1080. Landscape gets equal bounds, so
            // no scaling.
            if (scaleLayout != null) {
                if (isPortraitMv) {
                    scaleLayout.setScaleHeights(this.screenSize[0] * 9 / 16, height);
                } else {
                    scaleLayout.setScaleHeights(height, height);
                }
                scaleLayout.applyScale();
            }
        }
    }

    public void resizeHorizontal() {
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glView.getLayoutParams();
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1=screenSize[0]= " + this.screenSize[0]);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1=screenSize[1]" + this.screenSize[1]);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "reSizeHorizonal: videowidth=" + videoWidth + " videoHeight=" + videoHeight);
        }
        if (DebugLog.isDebug) {
            Log.i("mvlayout", "setVideoLayoutParam:1" + isLayoutSaved + " isPortraitMv=" + isPortraitMv);
        }
        // Same save-once rule as setVideoLayoutParams: only the first entry into a fullscreen
        // layout records the normal sizes.
        if (!isLayoutSaved) {
            savedContainerParams = containerParams;
            savedContainerHeight = containerParams.height;
            savedVideoParams = videoParams;
            savedVideoWidth = videoParams.width;
            savedVideoHeight = videoParams.height;
        }
        if (isPortraitMv) {
            if (fitToHeight) {
                int[] screenSize = this.screenSize;
                videoParams.height = screenSize[1];
                videoParams.width = screenSize[1] * videoWidth / videoHeight;
            } else {
                int[] screenSize = this.screenSize;
                videoParams.width = screenSize[1];
                videoParams.height = screenSize[1] * videoHeight / videoWidth;
            }
            if (DebugLog.isDebug) {
                DebugLog.log("mvlayout",
                        "LayoutParams.width1 :" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
            }
        } else {
            // Fit the video inside the screen keeping its aspect ratio
            int[] screenSize = this.screenSize;
            int screenLong = screenSize[1];
            int screenShort = screenSize[0];
            float screenLongF = screenLong;
            float screenShortF = screenShort;
            int halfHeight = videoHeight / 2;
            int halfWidth = videoWidth / 2;
            float halfHeightF = halfHeight;
            float halfWidthF = halfWidth;
            // Compares the video's height/width with the screen's long/short side to pick the side
            // that limits the fit. Example: screenSize 1080 x 2340 and video 1920 x 1080 give
            // halves 960 x 540 and 0.5625 < 2.17, so width = 1080 and height = 540 * 1080 / 960 =
            // 607.
            if (halfHeightF / halfWidthF >= screenLongF / screenShortF) {
                videoParams.height = screenLong;
                videoParams.width = (int) (halfWidthF * (screenLongF / halfHeightF));
            } else {
                videoParams.width = screenShort;
                videoParams.height = (int) (halfHeightF * (screenShortF / halfWidthF));
            }
            if (DebugLog.isDebug) {
                DebugLog.log("mvlayout",
                        "LayoutParams.width2 :" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
            }
        }
        statusBarParams.height = 1;
        statusBarView.setLayoutParams(statusBarParams);
        containerParams.width = -1;
        containerParams.height = -1;
        videoContainer.setLayoutParams(containerParams);
        glView.setLayoutParams(videoParams);
        isLayoutSaved = true;
        onVideoSizeChanged(videoParams.width, videoParams.height);
        if (DebugLog.isDebug) {
            DebugLog.log("mvlayout",
                    "LayoutParams.width:" + videoParams.width + " - LayoutParams.height:" + videoParams.height);
        }
    }

    /**
     * The hasSidebar guard makes these toggles idempotent, so the icon is updated only on a real
     * change. Color 0 is fully transparent and 0xFF000000 is opaque black.
     */
    private void showTransparentBackground() {
        if (glView != null && !hasSidebar) {
            glView.setBackgroundColor(0);
            hasSidebar = true;
            updatePlayIcon(true);
        }
    }

    private void showBlackBackground() {
        if (glView != null && hasSidebar) {
            glView.setBackgroundColor(0xFF000000);
            hasSidebar = false;
            updatePlayIcon(false);
        }
    }

    private void updatePlayIcon(boolean hasSidebar) {
        // The alternate icon needs all three: sidebar flag set, player not playing, and play
        // status not 0.
        if (hasSidebar && !PlayerEngine.isPlaying() && PlayerEngine.getPlayStatus() != 0) {
            setDrawableSafely(fullscreenButton, R.drawable.a5w);
        } else {
            setDrawableSafely(fullscreenButton, R.drawable.a5x);
        }
    }

    private void releaseDetails() {
        // Does nothing until layoutReady. Locked controls disable both panel pairs and the
        // transient buttons.
        if (layoutReady) {
            if (!controlsLocked) {
                if (isLocalMv) {
                    setPlayPauseIcon(0);
                } else {
                    setPlayPauseIcon(8);
                }
                setViewsVisibility(true, playPanels[1], playPanels[0], rightPanels[1], rightPanels[0]);

                setTransientButtonsEnabled(true);
            } else {
                setPlayPauseIcon(8);
                setViewsVisibility(false, playPanels[1], playPanels[0], rightPanels[1], rightPanels[0]);
                setTransientButtonsEnabled(false);
            }
        }

    }

    private void setTransientButtonsEnabled(boolean enabled) {
        // Both views must exist, or neither is changed.
        if (actionText != null && moreButton != null) {
            actionText.setEnabled(enabled);
            moreButton.setEnabled(enabled);
        }

    }

    /**
     * Changes enabled state, not View visibility. rightPanels[1] also gets the opposite selected
     * state.
     */
    private void setViewsVisibility(boolean visible, View... views) {
        for (View view : views) {
            view.setEnabled(visible);
            if (view == rightPanels[1]) {
                view.setSelected(!visible);
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        logPlayback("onFragmentFirstStart");
        super.onFragmentFirstStart();
        hideDetails();
        initDownloadListener();

    }

    private void initDownloadListener() {
        downloadListener = new MvDownloadObserver();
        downloadListener.setListener(new MvDownloadObserver.Listener() {
            @Override
            public void onProgressChanged(long fileHolderType, KGDownloadingInfo info) {
                if (DebugLog.isDebug) {
                    DebugLog.logVerbose("download-mv", "onProgressChanged: ");
                }

                if (fileHolderType > 0 && info != null && currentMV.getVideoId() > 0
                        && currentMV.getVideoId() == info.getVideoId()) {
                    // Percentage of bytes downloaded. Example: 3 MB of 12 MB gives 25. Only
                    // progress for the current MV with a positive video id is counted.
                    int progress = (int) (((float) info.getDownloadSize() / info.getFileSize()) * 100.0F);
                    if (progress != downloadProgress) {
                        downloadProgress = progress;
                    }
                }
            }

            @Override
            public void onStateChanged(long fileHolderType, KGDownloadingInfo info, final int state) {
                if (DebugLog.isDebug) {
                    DebugLog.logVerbose("download-mv", "onStateChanged: ");
                }

                if (fileHolderType > 0 && info != null && currentMV.getVideoId() > 0
                        && currentMV.getVideoId() == info.getVideoId()
                        && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    isLocalMv = true;
                    isDownloadChecked = true;
                    // Removing before sending leaves at most one message 16 queued, however many
                    // success callbacks arrive.
                    uiHandler.removeMessages(16);
                    uiHandler.sendEmptyMessage(16);
                }
            }
        });
        // The same observer is registered for both holder types, and releaseDownloadListener must
        // remove it from both.
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener, true);
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener, true);
    }

    private void releaseDownloadListener() {
        // The inner listener is detached before unregistering, and the field is nulled so a second
        // release does nothing.
        if (downloadListener != null) {
            downloadListener.setListener(null);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener);
            downloadListener = null;
        }
    }

    @Override
    public void onFragmentRestart() {
        logPlayback("onFragmentRestart");
        super.onFragmentRestart();
        // playState becomes 1 only on a restart that is not the first resume and has no controls
        // shown.
        if (!isFirstResume && !controlsShown) {
            playState = 1;
        }
        isFirstResume = false;
        hideDetails();
        reportEnterStat();
    }

    @Override
    public void onPersistentFragmentRestart() {
        logPlayback("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
        playState = 1;
        hideDetails();
    }

    @Override
    public void onFragmentResume() {
        logPlayback("onFragmentResume");
        PlayStateHelper.enterPage(6);
        super.onFragmentResume();
        isFirstResume = false;
        ExpiringCache.put("mv_live_fx", Boolean.valueOf(true), 200L);
        handleResume();


        setFullScreenFromUser(true);
        // autoPlay and the error-shown flag are reset unless an error was handled since the last
        // onFragmentPause, which clears isErrorHandled.
        if (!isErrorHandled) {
            autoPlay = false;
            isErrorShown = false;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentResume t4-current:" + (mLastTick - System.currentTimeMillis()));
        }
        if (favoriteHelper != null) {

            favoriteHelper.update(getCurrentMV());
        }
        if (fanxingController != null) {
            fanxingController.resume();
        }

        // denpantController is used without a null check, so it must be set before any resume or
        // pause callback.
        denpantController.onHostFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        logPlayback("onFragmentPause");
        PlayStateHelper.leavePage(6);
        isErrorHandled = false;
        isErrorPending = true;
        super.onFragmentPause();
        // Current volume is captured and reapplied while the fragment is not yet destroyed.
        if (!isDestroyed2) {
            isSeekCompletePending = true;
            audioVolume = VolumeUtils.getVolume(getContext());
            setVolume(audioVolume);
        }
        // Playback keeps running on pause only in back-end play mode.
        if (!isBackendPlay()) {
            pausePlayback();
        }
        // Stay duration is reported and fullscreen exited only for a non-embedded fragment.
        if (!embedded) {
            reportStayDuration();
            exitFullScreen(false);
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentPause");
        }
        if (fanxingController != null) {
            fanxingController.pause();
        }

        denpantController.onHostFragmentPause();
    }

    @Override
    public void onFragmentStop() {
        logPlayback("onFragmentStop");
        PlayStateHelper.leavePage(6);
        // Progress is saved before super.onFragmentStop and before handleStopPlayback run.
        saveProgress();
        super.onFragmentStop();
        handleStopPlayback();

        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onFragmentStop");
        }
    }

    @Override
    public void onStart() {
        logPlayback("onStart");
        super.onStart();

        if (DebugLog.isDebug) {
            DebugLog.logDebug("lifecycle-mv", "onStart");
        }
        // The play dialog comes from whichever of two events finishes last. Here the cache check
        // has already finished when the first start happens. Otherwise the callback in
        // checkMvAndShowTips shows it, since by then isFirstVisible is false.
        if (isFirstVisible) {
            isFirstVisible = false;
            if (isCacheChecked) {
                DebugLog.log("flow-apm", " ----onStart  showDialogFlowTips----" + "cacheOrDownloadedFromOutside = " + cacheOrDownloaded);
                showPlayDialog(cacheOrDownloaded, true);
            }
        }
        hideDetails();
    }

    private void checkMvAndShowTips() {
        // Drops any earlier check, so only the latest one can show the dialog.
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>() {

            @Override
            public Boolean call(String s) {
                // Runs on the io scheduler, so cacheOrDownloaded and isCacheChecked are written
                // off the main thread and read on it. Only the first history entry is checked. A
                // null or empty list returns false and leaves isCacheChecked unset.
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    boolean downloaded = isMvDownloaded(mHistoryList.get(0));
                    cacheOrDownloaded = downloaded;
                    isCacheChecked = true;
                    return downloaded;
                } else {
                    return false;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Skipped while the first start is still pending (onStart will show it) or while a
                // dialog is already up.
                if (!isFirstVisible && !isDialogShown) {
                    DebugLog.log("flow-apm", " ----checkMv  showDialogFlowTips----");
                    showPlayDialog(cacheOrDownloaded, true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        logPlayback("onResume");
        PlayerEngine.setBackgroundState(false);
        mLastTick = System.currentTimeMillis();
        // Startup timing: createTime, buffer start, buffer end, then this resume.
        DebugLog.log("mv-time", "t2- t1 = " + (mBufferStart - createTime) + " t3- t2 = " + (mBufferEnd - mBufferStart) + " t4- t3 = " + (mLastTick - mBufferEnd) + " t4- t1 = " + ((mLastTick - createTime)));
        super.onResume();

        startPendingMV();
        hideNotification();

        // handleResume runs only when this fragment is the current one. With a flexo page on top,
        // fullscreen follows the embedded flag.
        if (getCurrentFragment() == this) {
            handleResume();
            if (DebugLog.isDebug) {
                DebugLog.log("ChildMVPlaybackFragment", "onResume");
            }
        } else if (getCurrentFragment() instanceof AbsFlexoLogicFragment) {

            setFullScreenFromUser(embedded);
        }

        setFullScreenFromUser(true);

        if (favoriteHelper != null) {
            favoriteHelper.updateFrom(getCurrentMV(), "播放页");
        }
        // A network switch suppresses the fanxing resume once, and the flag is consumed here.
        if (isNetworkSwitched) {
            isNetworkSwitched = false;
        } else {
            if (fanxingController != null) {
                fanxingController.resume();
            }
        }
        denpantController.onHostResume();
        setFullScreenFromUser(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        audioVolume = VolumeUtils.getVolume(getContext());
        logPlayback("onPause");
        if (DebugLog.isDebug) {
            DebugLog.logDebug("ChildMVPlaybackFragment", "onPause");
        }
        PlayerEngine.setBackgroundState(true);

        // Half a second after pausing, the fanxing controller is paused only if MediaActivity is
        // no longer the top activity. The binding stops the timer once the fragment is destroyed.
        mSubscription = Observable.timer(500L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!AppSystemUtils.getTopActivityName(getContext()).equals(MediaActivity.class.getName())
                                && fanxingController != null) {
                            fanxingController.pause();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        denpantController.onHostPause();
    }

}
