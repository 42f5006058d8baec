package com.zaltatro.android.mv;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.MvFileHelper;
import com.zaltatro.android.common.utils.VolumeUtils;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.monthlyproxy.MonthlyProxyDialog;
import com.zaltatro.android.monthlyproxy.MonthlyServiceDetailsActivity;
import com.zaltatro.android.mv.adapter.MvAdapter2;
import com.zaltatro.android.mv.bridge.MvBridge;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentPanelController;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingEntry;
import com.zaltatro.android.mv.fanxing.FanxingHelper;
import com.zaltatro.android.mv.logic.FavoriteManager;
import com.zaltatro.android.mv.logic.MvActionListener;
import com.zaltatro.android.mv.model.FavoriteData;
import com.zaltatro.android.mv.model.MvPlayData;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.manager.PlayerEngine;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.AppVersionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.musicfees.mvfee.play.AbstractMvFeePlayDelegate;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

@FragmentId(value = 871081135)
@FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MvDetailProtocol.Callback,
        MvBridge.Listener, CommentContract.View, FanxingEntry.Callback,
        ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment, ViewPager.OnPageChangeListener,
        SwipeViewPage.OnSwipeListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    /**
     * This is static, so it is shared by every instance and cleared by startPlaying.
     */
    public static boolean sAutoPlay = true;
    private static BufferStatsTracker bufferStatsTracker;
    /**
     * This is static, so a pause recorded by one instance affects the next resume in any instance.
     */
    private static boolean mvPaused;
    public static SurfaceHolder surfaceHolder;
    public int playState;
    public FanxingHelper fanxingController;
    public SurfaceCallback surfaceCallback;
    public GLRenderer glRenderer;
    protected boolean fullScreen;
    SharedPreferences listPrefs;
    MomentsQualityAdapter momentsAdapter;
    ListView commentListView;
    private SwipeTabView swipeTabView;
    private SwipeViewPage swipeViewPage;
    private KGRecyclerView mRecyclerView;
    private MvAdapter2 recommendAdapter;
    private boolean controlsShown2;
    private Formatter timeFormatter;
    private PlaybackController playbackMenu;
    private KpiTracker kpiTracker;
    AbsFrameworkActivity activity;
    private FavoriteManager controlView;
    private MvActionListener followHelper;
    private CommentContract.Presenter commentPresenter;
    private CommentPanelController commentPresenter2;
    private ViewGroup commentContainer;
    private AudioQuality selectedQuality;
    private boolean isFinishRequested;
    private boolean isNeedAutoResume;
    private MvPlayData.MvPlayInfo adCountdownInfo;
    private long bufferStartTime;
    private boolean backendPlay;
    private final int MSG_RESTART;
    public FavoriteData.FavoriteCounter favoriteCounter;
    protected MV currentMV;
    protected boolean unicomFlowEnabled;
    protected boolean needsReload;
    protected int retryCount;
    protected boolean pendingResume;
    protected boolean autoStart;
    protected boolean autoSkipAd;
    protected boolean isAudioOnly;
    private boolean embedded;
    private boolean commentTabShown;
    private boolean hasLocalFile;
    private boolean cacheOrDownloaded;
    private boolean commentsVisible;
    private boolean commentsReloading;
    private boolean backendPlay2;
    private HashMap<String, Boolean> downloadStatusMap;
    private boolean autoPlayPending3;
    private ArrayList<MV> alternateList;
    private ArrayList<MV> playlist;
    private boolean detailsRequested;
    private boolean detailsLoading;
    private boolean isDestroyed2;
    private boolean isBufferFull;
    /**
     * Holds the play state stashed while an ad is scheduled, and -1 once it has been restored.
     */
    private int mSeekPercent;
    private int audioVolume;

    private void setAndPlayMV(MV mv, boolean isPlayPending) {
        if (mv == null) {
            return;
        }
        // Record the old MV's position and send its statistics before prepareMV switches to the
        // new one. This is skipped for play modes 0, 6 and 7 and when isBufferFull is set.
        if (getPlayMode() != 0 && getPlayMode() != 6 && getPlayMode() != 7 && !isBufferFull) {
            int playProgress = getPlayProgress();
            this.kpiTracker.recordPlayPosition(playProgress);
            if (DebugLog.isDebug) {
                DebugLog.info("BLUE", "traceKPI 1");
            }
            sendPageStatistics();
            sendPlayStatistics(-1, 304);
        }
        registerPlayStateListener();
        // Everything below runs only when prepareMV accepts the MV. Otherwise the player, UI and
        // request state are left as they were.
        boolean prepareMV2 = prepareMV(mv, isPlayPending);
        if (prepareMV2) {
            this.needsReload = false;
            stopPlayerSession();
            // Removing the queued instruction 4 first leaves at most one pending.
            // PlaybackInstructionHandler handles code 4 by clearing isAdReady and sending message
            // 42.
            getAdHandler().removeInstructions(4);
            getAdHandler().sendEmptyInstruction(4);
            this.audioVolume = VolumeUtils.getVolume(getContext());
            setVolume(this.audioVolume);
            // The icon reflects whether the volume just read is zero or above.
            if (iconView != null) {
                if (this.audioVolume > 0) {
                    iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
                } else {
                    iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                }
            }

            if (!this.autoPlayPending3) {
                scheduleAutoHide();
            }
            // Header, controls and play button are hidden only once the layout exists.
            if (layoutReady) {
                headerLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
            // A full load resets the detail flags, then requests details and comments and rebinds
            // the follow helper to the new MV.
            if (!isPlayPending) {
                updateListAdapter();
            }
            if (!isPlayPending) {
                detailsRequested = false;
                detailsLoading = false;
                this.controlView.requestDetail(null, true);
                DebugLog.info("mv-time", "setAndPlayMV requestMVDetailInfo loadData");
                loadCommentList();
                this.followHelper.bindMv(mv);
            }
            // With playState 1, details and comments are reloaded but playback is not started
            // here.
            if (this.playState == 1) {
                return;
            }
            // A pending play skips the fee check and starts at once with the current autoStart
            // value.
            if (isPlayPending) {
                startPlayback(this.autoStart);
                return;
            }
            hideSurface();
            setLoadingState(false);
            // Capture autoStart and playState before they are reset. The fee callback restores
            // them when playback may continue, so playback starts only through onContinuePlay once
            // the fee flow allows it.
            final boolean autoStartPrev = this.autoStart;
            final int prevPlayState = this.playState;
            this.autoStart = false;
            this.autoPlayPending = false;
            hideLoadingView();
            MvFeeRequest mvFeeRequest = new MvFeeRequest();
            mvFeeRequest.setMv(this.currentMV);
            DebugLog.info("dev-mvplay", "prepareMVToPlay mv = " + this.currentMV);
            // Permission is taken from downloadStatusMap by MV hash. A missing key or a null value
            // leaves the request's permission untouched.
            if (this.downloadStatusMap != null && this.downloadStatusMap.containsKey(this.currentMV.getHash())) {
                Boolean interephone = this.downloadStatusMap.get(this.currentMV.getHash());
                if (interephone != null) {
                    mvFeeRequest.setHasPermission(interephone);
                }
            }
            mvFeeRequest.setTag(new AbstractMvFeePlayDelegate.MvFeePlayCallback() {
                @Override
                public void onContinuePlay(boolean hasPermission) {
                    if (ChildMVPlaybackFragment.this.currentMV != null) {
                        ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(hasPermission));
                    }
                    ChildMVPlaybackFragment.this.playState = prevPlayState;
                    ChildMVPlaybackFragment.this.startPlayback(autoStartPrev);
                }

                @Override
                public void onFeeShown() {
                    if (ChildMVPlaybackFragment.this.currentMV != null) {
                        ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(false));
                    }
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_FEE_SHOWN));
                }

                @Override
                public void onNoCopyright() {
                }
            });
            getMvFeeDelegate().startFeeFlow(mvFeeRequest, (ViewGroup) findViewById(com.zaltatro.common.R.id.layout_video));
            if (this.currentMV != null) {
                sendPlayerMessage(48, this.currentMV);
            }
        }
    }

    /**
     * A SecurityException that mentions WRITE_SETTINGS opens a prompt to the settings screen, and
     * the volume is left unchanged. Any other SecurityException is rethrown to the caller.
     */
    private void setVolume(final int volume) {
        try {
            VolumeUtils.setVolume(volume);
        } catch (SecurityException ex) {
            if (ex.toString().contains("android.permission.WRITE_SETTINGS")) {
                PermissionHandler.requestPermission(getContext(), "android.permission.WRITE_SETTINGS", "设置音量失败！请在【设置-应用-星河播放器-修改系统设置】开启修改系统设置权限。", new Runnable() {
                    @Override
                    public void run() {
                        KGPermission.with(ChildMVPlaybackFragment.this.getContext()).runtime().setting().start();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                throw ex;
            }
        }
    }

    private void startPlayback(boolean isPlayPending) {
        setLoadingState(true);
        this.autoStart = isPlayPending;
        if (!UserPrefs.isPaidUser() && this.autoStart && DisplayUtils.canPlayAd(getActivity())) {
            this.adCountdownInfo = null;
            // While a pre-roll ad is scheduled, the real play state is stashed in mSeekPercent and
            // nothing is applied. A later call that skips the ad branch restores it and sets
            // mSeekPercent to -1, so the stash is applied only once.
            this.mSeekPercent = this.playState;
            this.bufferStartTime = System.currentTimeMillis();
            // The remove-then-send pair keeps a single pending instruction 3 even when playback is
            // started repeatedly.
            getAdHandler().removeInstructions(3);
            getAdHandler().sendEmptyInstruction(3);
            prepareAdLayout();
            showBottomBar(false);
            return;
        }
        this.autoStart = false;
        // A value of -1 means nothing is stashed. Any value of 0 or more replaces playState before
        // it is applied.
        if (this.mSeekPercent >= 0) {
            this.playState = this.mSeekPercent;
            this.mSeekPercent = -1;
        }
        // After destroy the state is not applied and no KPI or buffer tracking starts.
        if (!this.isDestroyed2) {
            applyPlayState(this.playState);
            this.kpiTracker.onPlayStarted(this.fullScreen);
            bufferStatsTracker.reset();
        }
    }

    private void updateListAdapter() {
        if (this.recommendAdapter != null && this.currentMV != null) {
            this.recommendAdapter.setItemStatus(this.currentMV.getStatus());
            this.recommendAdapter.notifyDataSetChanged();

            // List positions are offset by one from playlist indices. For example, playlist index
            // 2 maps to position 3. A missing MV gives indexOf -1, which becomes 0 and causes no
            // scroll. playlist must be non-null whenever recommendAdapter and currentMV are both
            // set.
            int currentMVIndex = this.playlist.indexOf(this.currentMV) + 1;
            if (currentMVIndex > 0 && currentMVIndex < this.recommendAdapter.getCount()) {
                this.mRecyclerView.scrollToPosition(currentMVIndex);
            } else if (currentMVIndex == this.recommendAdapter.getCount()) {
                this.mRecyclerView.scrollToPosition(currentMVIndex);
            }
        }
        if (this.mvAdapter != null && this.currentMV != null) {
            this.mvAdapter.setItemStatus(this.currentMV.getStatus());
            this.mvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switching renderers moves the surface callbacks between glView and surfaceCallback. Hiding
     * and re-showing the view (INVISIBLE, then VISIBLE) makes the surface be destroyed and created
     * again, so the newly added callback receives surfaceCreated. Passing true also clears the
     * static surfaceHolder. Passing false sets type 3, SURFACE_TYPE_PUSH_BUFFERS.
     */
    private void switchSurfaceView(boolean isSurfaceView) {
        if (DebugLog.isDebug) {
            DebugLog.info("ChildMVPlaybackFragment", "glSurfaceviewChange isGlSurfaceView:" + isSurfaceView);
        }
        this.glView.setBackgroundColor(Color.BLACK);
        if (isSurfaceView) {
            surfaceHolder = null;
            this.glView.getHolder().removeCallback(this.surfaceCallback);
            this.glView.getHolder().addCallback(this.glView);
        } else {
            this.glView.getHolder().removeCallback(this.glView);
            this.glView.getHolder().addCallback(this.surfaceCallback);
            this.glView.getHolder().setType(3);
        }
        this.glView.setVisibility(4);
        this.glView.setVisibility(0);
        this.glView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Resumes only when auto-resume was requested, and otherwise leaves the player untouched.
     */
    public void resumePlaybackIfNeeded() {
        if (!isNeedAutoResume) {
            return;
        }
        startPlaying();
    }

    public void startPlaying() {
        logPlayback("startMV " + playState);
        sAutoPlay = false;
        isFinishRequested = true;
        // pendingResume forces the resume branch whatever the previous state was.
        if (pendingResume) {
            playState = 3;
        }
        // States 0 and 1 reload the MV in full. State 3 resumes the current MV at retryCount and
        // then moves to state 2.
        if (playState == 0 || playState == 1) {
            setAndPlayMV(getCurrentMV(), false);
        } else if (playState == 3) {
            setVolume(audioVolume);
            PlayerEngine.play(currentMV, retryCount, false);
            // The engine is started only when the static mvPaused flag is set or the MV is not
            // audio-only. The flag is cleared so the next resume does not start it again.
            if (mvPaused || !isAudioOnly) {
                mvPaused = false;
                PlayerEngine.start();
            }
            playState = 2;
        }
        // This checks playState as it stands after the branches above, not the value on entry.
        if (playState == 4 || playState == 1 || playState == 3) {
            resetMvView();
        }
    }

    private boolean isBackendPlay() {
        return backendPlay;
    }

    /**
     * The popup is created once and reused. Its items are rebuilt on every show, and the
     * backend-play toggle is written to SettingPreferences so it persists.
     */
    private void showMoreMenu(View anchorView) {
        if (this.playbackMenu == null) {
            this.playbackMenu = new PlaybackController(getActivity(), com.zaltatro.android.remix.R.layout.ckh, com.zaltatro.common.R.layout.mv_action_item, new TitleQuickActionWindow.TitleMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case com.zaltatro.android.remix.R.id.bfs:
                            ChildMVPlaybackFragment.this.backendPlay = !ChildMVPlaybackFragment.this.backendPlay;
                            ChildMVPlaybackFragment.this.playbackMenu.setBackendPlay(ChildMVPlaybackFragment.this.backendPlay);
                            ChildMVPlaybackFragment.this.playbackMenu.refresh();
                            ChildMVPlaybackFragment.this.showToast(ChildMVPlaybackFragment.this.backendPlay ? "后台播放已打开" : "后台播放已关闭");
                            SettingPreferences.getInstance().setMvPlayBackend(ChildMVPlaybackFragment.this.backendPlay);
                            break;
                        case com.zaltatro.android.remix.R.id.bfz:
                            ChildMVPlaybackFragment.this.openFeedback();
                            break;
                    }
                    ChildMVPlaybackFragment.this.playbackMenu.dismiss();
                }
            });
        }
        Menu menu = DisplayUtils.createMenu(KGApplication.getContext());
        menu.clear();
        menu.add(0, com.zaltatro.android.remix.R.id.bfs, 0, com.zaltatro.common.R.string.kg_mv_play_backend_string).setIcon(com.zaltatro.android.remix.R.drawable.eif);
        menu.add(0, com.zaltatro.android.remix.R.id.bfz, 0, com.zaltatro.common.R.string.kg_mv_report_string).setIcon(com.zaltatro.android.remix.R.drawable.eie);
        this.playbackMenu.clearAllActionItems();
        for (int i = 0; i < menu.size(); i++) {
            this.playbackMenu.addActionItem(new ActionItem(menu.getItem(i)));
        }
        this.playbackMenu.setBackendPlay(backendPlay);
        this.playbackMenu.showAlignRight(anchorView);
    }

    private void openFeedback() {
        if (fullScreen) {
            quitFullScreen();
        }
        // An anonymous user is sent to login and the feedback page is not opened.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "其他");
            return;
        }
        if (getCurrentMV() == null) {
            return;
        }
        StringBuilder urlBuilder = new StringBuilder("http://feedback.example/apps/mvFeedbackForMobile/dist/index.html?hash=");
        // An empty hash still appends the hash parameter with no value.
        urlBuilder.append(!TextUtils.isEmpty(getCurrentMV().getHash()) ? getCurrentMV().getHash() : "");
        try {
            urlBuilder.append("&mvname=");
            String singerName = getCurrentMV().getSingerName();
            // The separator is added only when a singer name exists, so the parameter is either
            // singer and song or the song alone.
            if (!StringUtils.isEmpty(singerName)) {
                urlBuilder.append(URLEncoder.encode(singerName, "UTF-8"));
                urlBuilder.append(" - ");
            }
            urlBuilder.append(URLEncoder.encode(getCurrentMV().getSongName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlBuilder.append("&ver=").append(AppVersionUtils.getVersionCode(getContext()));
        Bundle bundle = new Bundle();
        bundle.putString("web_url", urlBuilder.toString());
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        List<KGFile> files = MvFileHelper.getKGFiles(getCurrentMV());
        if (files != null && files.size() > 0) {
            // Prefer the file that matches the selected quality, else the first one
            String fileHash = files.get(0).getHashValue();
            for (KGFile file : files) {
                // selectedQuality must be non-null whenever the MV has files. If no file matches
                // its type, the first file's hash is kept.
                if (file != null && file.getQualityType() == selectedQuality.getType()) {
                    fileHash = file.getHashValue();
                    break;
                }
            }
            if (!StringUtils.isEmpty(fileHash)) {
                bundle.putString(KugouTingWebLogic.KEY_HASH, fileHash);
            }
        }
        bundle.putInt(KugouTingWebLogic.KEY_PLAY_POSITION, PlayerEngine.getPosition());
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * Instructions arriving after the fragment is destroyed are dropped. Code 5 deletes a file
     * only when its payload is a String path, and any other payload is ignored.
     */
    private class PlaybackInstructionHandler extends InstructionHandler {
        PlaybackInstructionHandler(String str) {
            super(str);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.code) {
                case 4:
                    isAdReady = false;
                    QualityHelper.sendMessage(uiHandler, 42, 2);
                    return;
                case 5:
                    if (instruction.payload instanceof String) {
                        deleteFileIfExists((String) instruction.payload);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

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
     * A disabled mask is drawn at 60 percent opacity.
     */
    private void setButtonEnabled(boolean enabled) {
        if (maskView != null) {
            maskView.setAlpha(enabled ? 1.0f : 0.6f);
            maskView.setEnabled(enabled);
        }
    }

    /**
     * Page 1 is the comment page. Tab and pager are moved together so they stay in step, and
     * nothing happens before the layout is ready.
     */
    private void showCommentTab() {
        if (!layoutReady) {
            return;
        }
        swipeTabView.setCurrentItem(1);
        swipeViewPage.setCurrentItem(1);
        swipeTabView.scrollToPage(1, 0.0f, 0);
        commentContainer.setVisibility(View.VISIBLE);
        commentPresenter2.show();
    }

    @Override
    public void showOptionsDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onOptionClick(int position) {
                // While the dialog's check is on, only option 1 reloads and closes. Other options
                // leave the dialog open, and since it cannot be cancelled it stays on screen. With
                // the check off, any option reloads and closes.
                if (dialog.isChecked()) {
                    if (position == 1) {
                        ChildMVPlaybackFragment.this.reloadComments();
                        dialog.dismiss();
                    }
                } else {
                    ChildMVPlaybackFragment.this.reloadComments();
                    dialog.dismiss();
                }
            }

            @Override
            public void onOKClick() {
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show();
    }

    /**
     * This does nothing until the layout is ready. followHelper is refreshed only when
     * alternateList has items, after it has been reset.
     */
    private void reloadComments() {
        if (layoutReady) {
            commentPresenter.clear();
            followHelper.reset();
            if (CollectionUtils.hasItems(alternateList)) {
                followHelper.refresh();
            }
            reloadPageData();
        }
    }

    protected void exitPage() {
        if (unicomFlowEnabled) {
            // Flow used is size times play percent over 100, with multiplication first so that
            // long division loses little. For example, 50,000,000 bytes at 40 percent gives
            // 20,000,000. currentMV must be non-null while unicomFlowEnabled is set.
            UnicomFlowHelper.recordPlayedFlow(currentMV.getSize() * PlayerEngine.getPlayPercent() / 100L);
        }
        if (fullScreen) {
            // finish is inside the try block, so if exitFullScreenWindow throws, the exception is
            // only logged and the page stays open.
            try {
                exitFullScreenWindow();
                finish();
            } catch (Exception e2) {
                DebugLog.logException(e2);
            }
        } else {
            finish();
        }
    }

    protected boolean isMvReady() {
        return controlsShown2;
    }

    /**
     * A negative engine position is reported as 0.
     */
    protected int getPlayProgress() {
        int position = PlayerEngine.getPosition();
        return position <= 0 ? 0 : position;
    }

    private void hideListView() {
        commentListView.setVisibility(View.GONE);
        onProgressUpdate(1000);
    }

    /**
     * Holding the fragment through a WeakReference lets the listener outlive it without keeping it
     * in memory. Refreshes are ignored once it is collected or destroyed.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh event is reported only when exactly 20 comments are shown. The
                // refresh itself always runs.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    /**
     * Weakly referenced for the same reason as CommentRefreshListener.
     */
    private static class DialogKeyListener implements DialogInterface.OnKeyListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogKeyListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            // Only a back-key press (keyCode 4, action 0, ACTION_DOWN) is handled and consumed.
            // Other keys, or a fragment that is gone or destroyed, fall through to the dialog's
            // default handling.
            if (fragment == null || fragment.isDestroyed || keyCode != 4 || event.getAction() != 0) {
                return false;
            }
            // Removing first keeps a single pending message 45.
            fragment.uiHandler.removeMessages(45);
            fragment.uiHandler.sendEmptyMessage(45);
            dialog.dismiss();
            if (DebugLog.isDebug) {
                DebugLog.debug("dev-mv", "OnDialogKeyListener - onKey");
            }
            return true;
        }
    }

    private Dialog createMonthlyDialog(int dialogType) {
        MonthlyProxyDialog monthlyProxyDialog = new MonthlyProxyDialog(activity, new AppBaseDialog.DialogCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                if (!DisplayUtils.isNetworkAvailable(ChildMVPlaybackFragment.this.activity)) {
                    KGApplication.showMsg("请先连接网络");
                } else {
                    ChildMVPlaybackFragment.this.startActivity(new Intent(ChildMVPlaybackFragment.this.activity, MonthlyServiceDetailsActivity.class));
                }
            }

            @Override
            public void onCancel(Bundle bundle) {
            }
        });
        monthlyProxyDialog.setDialogType(dialogType);
        monthlyProxyDialog.setPositiveText(com.zaltatro.common.R.string.btn_detail);
        monthlyProxyDialog.setNegativeText(com.zaltatro.common.R.string.btn_iknow);
        // Dialog type 3 hides the close control (8 is View.GONE), so it is dismissed only through
        // its buttons.
        if (dialogType == 3) {
            monthlyProxyDialog.setCloseVisibility(8);
        }
        return monthlyProxyDialog;
    }

    /**
     * Only the first process whose name matches the package is examined. If no process matches, or
     * the service is unavailable, the result is false (foreground).
     */
    public boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (!info.processName.equals(context.getPackageName())) {
                continue;
            }
            // 400 is RunningAppProcessInfo.IMPORTANCE_BACKGROUND
            if (info.importance == 400) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("isBackground", "后台： " + info.processName);
                }
                return true;
            }
            if (DebugLog.isDebug) {
                DebugLog.trace("isBackground", "前台： " + info.processName);
            }
            break;
        }
        return false;
    }
}
