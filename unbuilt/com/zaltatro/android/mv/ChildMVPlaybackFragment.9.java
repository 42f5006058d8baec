package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.entity.FanxingMatchInfo;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.mv.api.MvMusicProtocol;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentPresenter;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingController;
import com.zaltatro.android.mv.fanxing.FanxingQuery;
import com.zaltatro.android.mv.protocol.MvAdProtocol;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.mv.protocol.MvHashProtocol;
import com.zaltatro.android.mv.protocol.TrackerUrlFetcher;
import com.zaltatro.android.mv.repeat.RepeatModeContract;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.mymusic.playlist.mv.dao.MvPlaylistDao;
import com.zaltatro.android.mymusic.playlist.mv.event.MvItemClickEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsAdapter;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FrameworkDelegate;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.config.quality.QualityConfig;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.kgplayer.apm.ApmErrorCode;
import com.zaltatro.common.statistics.sender.TraceSender;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.monitor.NetworkMonitor;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

@FragmentId(value = 871081135)
@FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
        implements MvMusicProtocol.KGMusicActionCallbacks,
                   RepeatModeContract.RepeatModePresenter,
                   CommentContract.View,
                   FanxingQuery.QueryCallback,
                   ScrollScaleRelativeLayout.OnScaleListener,
                   DriveModeFragment,
                   ViewPager.PageChangeListener,
                   SwipeViewPage.PageScrollListener,
                   KtvScrollableLayout.OnScrollListener,
                   ScrollableHelper.ScrollableContainer {
    public static Object playToken;
    public int playState;
    public FanxingController fanxingController;
    public int pageIndex;
    protected boolean fullScreen;
    protected boolean errorReported;
    FrameworkDelegate frameworkDelegate;
    MomentsAdapter momentsAdapter;
    ListView commentListView;
    private SwipeTabView swipeTabView;
    private boolean bufferingShown;
    private boolean isShortVideo;
    private MvKpiTracker kpiTracker;
    private NetworkMonitor networkMonitor;
    AbsFrameworkActivity activity;
    private CommentContract.Presenter commentPresenter;
    private CommentPresenter commentPresenter2;
    private AudioQuality selectedQuality;
    private long lastPauseTime;
    private MvAdProtocol.MvPlayInfo adCountdownInfo;
    private boolean firstLaunch;
    private boolean hasPendingProgress = false;
    private final int screenWidth;
    private final int screenHeight;
    private final int statusBarHeight;
    private final int titleBarHeight;
    private final int videoHeight;
    private final int videoWidth;
    private final int tabHeight;
    private final int bottomBarHeight;
    private final int minScrollDistance;
    private final int maxScrollDistance;
    public MvDetailProtocol.MvDetail mvDetail;
    protected MV currentMV;
    protected boolean autoPlayPending;
    protected boolean completed;
    protected int retryCount;
    protected boolean autoStart;
    protected boolean autoSkipAd;
    protected boolean pausedByUser;
    protected boolean resumePending;
    private int lastBufferPercent;
    private boolean usingProxyCache;
    private boolean firstFrameShown;
    private boolean playFromLocal;
    private boolean needReportSource;
    private WorkHandler workHandler;
    private boolean qualitySpecified;
    private boolean isQualityChanged;
    private boolean hasRelatedPlayList;
    private boolean detailsRequested;
    private boolean mvPrepared;
    private boolean hdRejected;
    private int[] screenSize;
    private Set<MV> favoriteMvs;
    private long lastStartTime;
    private boolean isPlayingLocal;
    private BackgroundHandler backgroundHandler;
    private boolean isHeadsetPlugged;
    private boolean isBufferFull;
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

    private class PlayInstructionHandler extends InstructionHandler {
        PlayInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int type = instruction.type;
            if (type == 1) {
                ChildMVPlaybackFragment.this.handlePlayInstruction(instruction);
            } else if (type == 2) {
                if (DebugLog.isDebug) {
                    DebugLog.d("BLUE", "" + instruction.data);
                }
                ChildMVPlaybackFragment.this.showBufferingView(false);
                PlayerEngine.seekTo(instruction.data);
                ChildMVPlaybackFragment.this.seekRequested = true;
            } else if (type == 3) {
                ChildMVPlaybackFragment.this.restartPlayback();
            } else if (type == 4) {
                PlayerEngine.release();
            }
        }
    }

    private class DownloadRequest {
        String hash, filename, name;
        AudioQuality quality;
        boolean isCached;
        int retryCount;
    }

    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.isDestroyed) { return; }

            if (fragment.commentView.getShowCount() == 20) {
                TraceSender.send(
                        new EasyTraceTask(
                                fragment.getContext(),
                                EasyTraceEvent.MV_COMMENT_SHOW_MORE,
                                ""));
            }
            fragment.commentPresenter.loadMore();
        }

    }

    private static class WeakTouchListener implements View.OnTouchListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View view, MotionEvent event) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.isDestroyed) { return false; }

            return fragment.handleTouchEvent(event);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                DataCollector.getInstance().collectTouch(view, event);
            } catch (Throwable e) {}
            return handleTouch(view, event);
        }

    }

    private void showQualityNetworkChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(this.activity.getResources().getString(com.zaltatro.common.R.string.mv_quanlity_network_changed));
        builder.append(this.selectedQuality.getName());
        builder.append("");
        this.showToast(builder);
    }

    private void onNetworkStateChanged(int networkState, int networkType) {

        hideLoadingView();
        updateControlsVisibility();

        if (networkState != 0 && networkType != 0) {
            if (PlayerEngine.isPaused()) {
                if (!isHeadsetPlugged) {
                    PlayerEngine.resume();
                }
                isHeadsetPlugged = false;
                releaseDetails();
                if (isPlayingLocal) {
                    scheduleAutoHide();
                }
            } else if (!PlayerEngine.isPreparing()
                    && (PlayerEngine.getDuration() != 0 || PlayerEngine.getCurrentPosition() > 0)) {
                onProgressUpdate(0);
            }
        } else {
            if (PlayerEngine.isPaused()) {
                PlayerEngine.resume();
            }
        }
        MV mv = this.currentMV;
        if (mv != null
                && this.fanxingController != null
                && (!favoriteMvs.contains(mv))
                && !fullScreen
                && detailsRequested) {
            this.fanxingController.startMatch(buildPlayInfo());
            this.favoriteMvs.add(currentMV);
        }

        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
        refreshMVInfo();
        uiHandler.removeMessages(36);
        uiHandler.removeMessages(40);
    }

    private FanxingMatchInfo buildPlayInfo() {
        MV mv = currentMV;
        if (mv != null && !TextUtils.isEmpty(mv.getGenre())) {
            MvDetailProtocol.MvDetail detail = mvDetail;
            if (detail != null && detail.music != null) {
                KGMusic music = mvDetail.music;
                return new FanxingMatchInfo(music.getHashValue(), music.getMixId(), music.getAlbumAudioId(),
                        music.getDisplayName(), "mv_play_page");
            }
            return new FanxingMatchInfo(currentMV.getGenre(), 0L, 0L, null, "mv_play_page");
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DebugLog.i("playlog MVPlaybackFragment", "onConfigurationChanged --- this:" + this);
        if (SystemUtils.isFoldScreen() && configuration.orientation == 1) {
            screenSize = SystemUtils.getScreenSize(KGApplication.getContext());
            adjustPortraitLayout();
        }
        if (SystemUtils.isFoldScreen() && configuration.orientation == 2) {
            screenSize = SystemUtils.getScreenSize(KGApplication.getContext());
            adjustLandscapeLayout();
        }
        getPlayerController().refreshLayout();
    }

    private void onPlaybackCompleted() {
        logPlayback("onMVCompletion");

        if (!autoSkipAd) {
            scheduleAutoHide();
            hideSeekPopup();
            hideProgressPopup();
            showMvCompleteView();
            completed = true;
            retryCount = 0;
            stopPlayerSession();
            playState = 2;
            updateProgress(0);
            releaseMvFile();
            uiHandler.removeMessages(49);
            uiHandler.sendEmptyMessageDelayed(49, 2000L);
            if (getPlayMode() != 7) {
                kpiTracker.onPlayComplete(PlayerEngine.getPlayedTime());
                lastPauseTime = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.i("BLUE", "traceKPI 3");
                }
                sendPageStatistics();
                sendPlayStatistics(-1, 302);
                if (!this.errorReported) {
                    endApmPlayMV(ApmErrorCode.ErrorCode_3000);
                }
            }
            favoriteMvs.clear();
        } else {
            autoSkipAd = false;
            uiHandler.removeMessages(38);
            uiHandler.obtainMessage(
                    38,
                    0,
                    0).sendToTarget();
        }
        uiHandler.removeMessages(36);
        uiHandler.removeMessages(40);
        uiHandler.removeMessages(41);
    }

    private void logApm(String message) {
        if (DebugLog.isDebug) {
            DebugLog.d("ApmMVPlaybackFragment", message);
        }
    }

    /**
     * Prepare the specified MV.
     *
     * @param mv the MV to be prepared.
     * @param skipPlay whether the playback should be skipped.
     * @return returns <code>true</code> if the MV has been prepared successfully.
     */
    private boolean prepareMV(
            MV mv,
            boolean skipPlay) {
        if (mv != null) {
            currentMV = mv;
            currentMV.setDefaultQuality(
                    currentMV.isDownloaded() ? 4 :
                            (isShortVideo ? 1 : 2));
            if (!skipPlay) {
                loadMv(mv);
            }
            uiHandler.removeCallbacksAndMessages(null);
            workHandler.removeCallbacksAndMessages(null);
            backgroundHandler.removeCallbacksAndInstructions(null);
            return true;
        } else {
            KGApplication.showMsg("获取MV缓存地址失败");
            return false;
        }
    }

    private void refreshBufferPercentage() {
        boolean offline = !SystemUtils.isNetworkAvailable(activity) || !EnvManager.isOnline();
        if (offline && !isPlaying && !isLoading) {
            stopRefreshBufferPercentage();
            if (DebugLog.isDebug) {
                DebugLog.i("ChildMVPlaybackFragment", "failview startRefreshBufferPercentage");
            }
            if (this.isBufferedEnough()) {
                showLoadError(com.zaltatro.common.R.string.mv_network_error);
            } else {
                hideLoadingView();
            }
            if (!SystemUtils.isNetworkAvailable(activity)) {
                reportDownloadStat(ApmErrorCode.ErrorCode_3009.getCode());
                endApmPlayMV(ApmErrorCode.ErrorCode_3009);
            } else if (!EnvManager.isOnline()) {
                reportDownloadStat(ApmErrorCode.ErrorCode_3008.getCode());
                endApmPlayMV(ApmErrorCode.ErrorCode_3008);
            }
        } else {
            int percent = nextBufferPercent();
            if (percent == 99) {
                return;
            }
            Message msg = uiHandler.obtainMessage(4);
            msg.arg1 = percent;
            uiHandler.removeMessages(4);
            uiHandler.sendMessageDelayed(msg, nextBufferDelay());
        }
    }

    private void stopRefreshBufferPercentage() {
        uiHandler.removeMessages(4);
    }

    private long getLastStartTime() {
        return lastStartTime;
    }

    /**
     * Completes the hashes of the MV from the database or the server.
     *
     * @param mv the mv.
     * @return 1 on success, the server's result code otherwise, or 3 without network.
     */
    private int getMv2(MV mv) {
        MV dbMv = MvDao.query(mv.getSingerName());
        if (dbMv != null
                && dbMv.getStatus() > 0
                && dbMv.getAllHashes().length > 0) {
            mv.setStatus(dbMv.getStatus());
            mv.copyFrom(dbMv);
            mv.setSizeLow(dbMv.getSizeLow());
            return 1;
        } else if (NetworkUtils.isNetworkConnected(getContext())) {
            int result = fetchHashFromServer(mv);
            if (result == 1) {
                long rowId = -1;
                if (dbMv == null) {
                    rowId = MvDao.insert(mv);
                }
                mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
                trackResources(mv);
                return 1;
            }
            return result;
        } else {
            return 3;
        }
    }

    /**
     * Prepare the MV to play.
     *
     * @param mv the MV to be played.
     * @param autoPlay whether the playback will be started automatically.
     * @param forCache whether the request is for caching.
     * @param plusDetail whether a download may be started for the MV.
     * @return returns a DownloadRequest object containing download information for
     *         the MV, or null when the flow dialog has to be shown first.
     */
    private DownloadRequest prepareMVToPlay(
            MV mv,
            boolean autoPlay,
            boolean forCache,
            boolean plusDetail) {
        int qualityIndex = autoPlay ? 3 : (isShortVideo ? 1 : 2);
        final int quality = mv.isDownloaded() ? 4 : qualityIndex;
        DebugLog.i("mvtrace-mvplay", "prepareMVToPlay mv = " + mv);
        mv.setDefaultQuality(quality);
        String argHashcode;
        final MV dbMv = MvDao.query(mv.getSingerName());
        int rs;
        if (dbMv != null
                && dbMv.getStatus() > 0
                && dbMv.getAllHashes().length > 0) {
            mv.setStatus(dbMv.getStatus());
            mv.copyFrom(dbMv);
            mv.setSizeLow(dbMv.getSizeLow());
            rs = 1;
        } else if (mv.getStatus() > 0 && mv.getAllHashes().length > 0) {
            long rowId = -1;
            if (dbMv == null) {
                rowId = MvDao.insert(mv);
            }
            mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
            trackResources(mv);
            rs = 1;
        } else if (NetworkUtils.isNetworkConnected(this.getContext())) {
            DebugLog.i("mvtrace-mvplay", "prepareMVToPlay ---completeHashFromServer");
            rs = fetchHashFromServer(mv);
            if (rs == 1 && !forCache) {
                long rowId = -1;
                if (dbMv == null) {
                    rowId = MvDao.insert(mv);
                }
                mv.setSizeLow(rowId == -1 ? MvDao.update(mv) : rowId);
                trackResources(mv);
            }
        } else {
            rs = 1;
        }
        if (!forCache && !autoPlay && mv.getStatus() > 0) {
            if (MvPlaylistDao.query(String.valueOf(mv.getStatus())) != null) {
                MvPlaylistDao.update(mv);
            } else {
                MvPlaylistDao.insert(mv);
            }
        }
        mvPrepared = true;
        refreshMvDatabase();
        if (mv.getStatus() > 0 && !autoPlay) {
            sendPlayerMessage(48, mv);
        }
        EventBus.getDefault().post(new MvItemClickEvent(304));
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE", "mQualitySpecified " + qualitySpecified);
        }

        AudioQuality selectedQuality = this.selectedQuality;
        if (autoPlay || forCache || !qualitySpecified) {
            if (!autoPlay) {
                initDefinition();
                selectedQuality = this.selectedQuality;
            } else {
                selectedQuality =
                        QualityConfig.isHdPreferred() &&
                                !hdRejected ? AudioQuality.HD :
                                (this.isDisabled() ? AudioQuality.LE : AudioQuality.SD);
            }
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "mSelectedMvQuality is " + this.selectedQuality);
            }
        }

        // get quality by quality level input
        AudioQuality mvQuality = mv.getQualityOf(selectedQuality);
        if (DebugLog.isDebug) {
            DebugLog.d("BLUE", "mvQuality is " + mvQuality);
        }
        mv.setQuality(mvQuality);
        boolean unicomFlow = false;

        if (!forCache) {
            playFromLocal = false;
            isPlaying = false;
            isLoading = false;
            firstFrameShown = false;
            needReportSource = true;
        }

        List<KGFile> files = CacheClearer.getCachedFiles(mv);
        KGFile file = CacheClearer.selectFile(files, false, mvQuality, qualitySpecified);

        if (file != null) {
            argHashcode = file.getFilePath();
            if (!TextUtils.isEmpty(argHashcode)
                    && FileUtils2.isFileExist(argHashcode)) {
                mvQuality = AudioQuality.fromValue(file.getQualityType());
                if (!forCache) {
                    if (!CacheClearer.isComplete(file)) {
                        isLoading = true;
                        logPlayback("setLastModified:" + (new LocalFile(argHashcode).setLastModified(System.currentTimeMillis())));
                    } else {
                        playFromLocal = true;
                        isPlaying = true;
                        needReportSource = true;
                        file = null;
                    }
                } else {
                    file = null;
                }
            } else if (!TextUtils.isEmpty(argHashcode)
                    && FileUtils2.isProxyCacheFile(argHashcode) && !SystemUtils.isProxyDisabled()) {
                // the cached file is played through the local proxy
                mvQuality = AudioQuality.fromValue(file.getQualityType());
                argHashcode = DownloadManager2.getProxyUrl(
                        argHashcode,
                        file.getFileKey(),
                        mv.getHashOf(mvQuality),
                        "");
                if (!TextUtils.isEmpty(argHashcode)) {
                    usingProxyCache = true;
                }
                if (!forCache) {
                    if (!CacheClearer.isComplete(file)) {
                        isLoading = true;
                        logPlayback("setLastModified:" + ((new LocalFile(argHashcode)).setLastModified(System.currentTimeMillis())));
                    } else {
                        playFromLocal = true;
                        isPlaying = true;
                        needReportSource = true;
                        file = null;
                    }
                } else {
                    file = null;
                }
            } else {
                argHashcode = null;
                file = null;
            }
        } else {
            argHashcode = null;
        }
        String name = null;
        // handle mv download below
        if (argHashcode == null
                && !mvQuality.equals(AudioQuality.UNKNOWN) && rs == 1) {
            if (!firstLaunch) {
                if (DebugLog.isDevLogEnabled()) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug-mv", "mv.getUri() : " + mv.getSourceUrl());
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug-mv", "mQualityChanged : " + isQualityChanged);
                    }
                }
                if (TextUtils.isEmpty(mv.getSourceUrl())) {
                    firstLaunch = true;
                } else if (isQualityChanged) {
                    firstLaunch = true;
                    isQualityChanged = false;
                }
            }
            if (needsFlowDialog()) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showMemberDialog();
                    }
                });
                return null;
            }
            if (firstLaunch && plusDetail) {
                KGFile result = CacheClearer.findFile(files, mvQuality);
                if (result == null) {
                    result = mv.makeFile(mvQuality, autoPlay);
                }
                UrlRequester.prepare(result, mvQuality, mv);
                networkMonitor.onQualitySelected(this.selectedQuality);

                KGDownloadJob job = DownloadManager2.addDownload(
                        result,
                        MvHolderFactory.create(autoPlay),
                        true,
                        !forCache);
                if (job != null && job.getJobId() == 0L) {
                    if (!TextUtils.isEmpty(result.getFilePath())) {
                        argHashcode = result.getFilePath();
                        if (!forCache) {
                            if (CacheClearer.isComplete(result)) {
                                playFromLocal = true;
                                isPlaying = true;
                            } else {
                                isLoading = true;
                                file = result;
                            }
                            needReportSource = true;
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.i("BLUE", "mv download file path is not empty");
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.d("BLUE", "mv downloaded by get KGFile from db failed");
                        }
                    }
                } else if (job != null) {
                    if (!forCache)
                        name = DownloadManager2.getStreamUrl(job.getJobId());

                    if (DebugLog.isDebug) {
                        DebugLog.i("BLUE", "mv download return not null KGDownloadJob");
                    }

                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE", "mv addDownload return null KGDownloadJob");
                    }
                }
                if (result != null) {
                    mv.setQuality(result.getQuality());
                }
            }
        }
        postOnUi(new Runnable() {
            @Override
            public void run() {
                hideFreeFlowIcon();
            }
        });

        String url = null;
        if (!forCache && argHashcode == null && name == null
                && !mvQuality.equals(AudioQuality.UNKNOWN) && rs == 1) {
            if (UnicomFlowHelper.isFlowLimited()) {
                autoPlayPending = true;
                KGApplication.showMsg("");
                url = null;
                unicomFlow = true;
            } else {
                url = mv.getUrlOf(mvQuality);
                if (TextUtils.isEmpty(url)) {
                    if (hasTrackerUrl(mv)) {
                        mvQuality = mv.getQualityOf(this.selectedQuality);
                        url = mv.getUrlOf(mvQuality);
                        trackResources(mv);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("mvdebug", "mv complete url from tracker");
                    }
                }
            }
        }
        if (isLoading) {
            if (file != null) {
                CacheClearer.markUsed(file);
            }
        }

        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.hash = argHashcode;
        downloadRequest.name = name;
        downloadRequest.filename = url;
        downloadRequest.quality = mvQuality;
        downloadRequest.retryCount = rs;
        downloadRequest.isCached = unicomFlow;

        this.selectedQuality = mvQuality;
        return downloadRequest;
    }

    private boolean hasTrackerUrl(MV mv) {
        return new TrackerUrlFetcher().fetch(mv) != null;
    }

    private int fetchHashFromServer(MV mv) {
        int rs = 1;
        MvHashProtocol fetcher = new MvHashProtocol();
        MvHashProtocol.HashResult mvHashInfo = fetcher.request(mv);
        if (mvHashInfo != null) {
            if (mvHashInfo.success) {
                if (mvHashInfo.info.getCode() == 1) {
                    rs = 1;
                } else
                    rs = 2;
            } else {
                rs = 3;
            }
        }
        return rs;
    }

    private void applyPlayState(int state) {
        adCountdownInfo = null;
        if (currentMV == null) {
            MV mv = getCurrentMV();
            if (mv == null) {
                return;
            }
            prepareMV(mv, false);
        }
        if (commentPresenter != null && commentPresenter.switchMv(currentMV.getSingerName(),
                currentMV.getGenre() + currentMV.getSourceId())) {
            updateCommentTab(0);
        }
        hasRelatedPlayList = false;
        isBufferFull = false;
        if (DebugLog.isDebug) {
            DebugLog.i("BLUE", "BufferPercentage set 0 - 1.0");
        }
        hideSurface();
        showBottomBar(false);
        if (this.infoLayout != null) {
            this.infoLayout.setVisibility(View.GONE);
        }
        getAdHandler().removeInstructions(1);
        uiHandler.removeMessages(49);
        commentListView.setVisibility(View.GONE);
        if (commentPresenter2 != null) {
            commentPresenter2.reset();
        }
        Instruction goneInstruction = new Instruction();
        goneInstruction.type = 1;
        goneInstruction.data = state;
        getAdHandler().sendInstruction(goneInstruction);
    }
}
