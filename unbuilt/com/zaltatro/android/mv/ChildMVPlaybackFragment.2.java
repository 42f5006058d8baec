package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.widget.MvActionIconSkinTextView;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.player.base.PlayerStateListenerProxy;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@com.zaltatro.common.base.FragmentId(value = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements
        com.zaltatro.android.mv.list.MvFavoriteContract.MvFavoriteListener,
        com.zaltatro.android.mv.ad.AdCallbacks.AdListener,
        com.zaltatro.android.mv.comment.CommentContracts.CommentView,
        com.zaltatro.android.mv.fanxing.FanxingCallbacks.QueryCallback,
        ScrollScaleRelativeLayout.ScrollListener, DriveModeFragment, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    public static SurfaceHolder surfaceHolder;
    public static Object glContext;
    public static boolean defaultEnabled = true;
    private static BufferStatsTracker bufferStatsTracker;
    private static long sequenceCounter;
    public com.zaltatro.android.mv.fanxing.FanxingController fanxingController;
    public int videoWidth;
    protected boolean fullScreen;
    com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.helper.MomentsHelper momentsHelper;
    private FrameLayout containerLayout;
    private View rightListView;
    private KpiTracker kpiTracker;
    private OrientationEventListener mOrientationListener;
    private long createTime;
    private com.zaltatro.common.entity.AudioQuality selectedQuality;
    private long mBufferStart;
    private long mBufferEnd;
    private boolean firstLaunch;
    private PlayerStateListenerProxy playerListener;
    protected KGTransImageButton backButton;
    /**
     * Empty arrays used only as monitors. They are final so every synchronized block locks the
     * same object.
     */
    final Byte[] stateLock = new Byte[0];
    final Byte[] viewLock = new Byte[0];
    private final int presetValue;
    private final int presetThreshold;
    public boolean hasRange;
    public boolean needRefresh;
    protected MV currentMV;
    protected boolean autoPlayPending;
    protected boolean playRequested;
    protected int playMode;
    protected boolean autoSkipAd;
    List<PlayRecord> playRecords;
    private ArrayList<MV> mHistoryList;
    private PlaybackHandler handler;
    private boolean detailsRequested;
    private boolean detailsLoading;
    private boolean isAdBypassed;
    private long enterTime;
    private ContentObserver mSettingsObserver;
    private Set<MV> favoriteMvs;
    private ServiceInstructionHandler instructionHandler;
    private int audioVolume;
    private final BroadcastReceiver actionReceiver;
    private final com.zaltatro.common.player.base.PlayerStateListener mPlayerListener;

    /**
     * Holds the fragment weakly so a pending refresh cannot keep it alive. It does nothing once
     * the fragment is destroyed.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh is reported only when exactly 20 comments are shown. The next page
                // loads either way.
                if (fragment.commentView.getShowCount() == 20) {
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.CLICK_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.loadNextPage();
            }
        }
    }

    // Weak-listener pattern: holds the owner weakly so attached listeners can't leak the
    // fragment; callbacks null-check the reference before touching it.
    private static class WeakTouchListener implements View.OnTouchListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View view, MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                return fragment.handleTouchEvent(event);
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Data collection failures are swallowed so they can never block touch handling.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().recordTouch(view, motionEvent);
            } catch (Throwable e) {}
            return handleTouch(view, motionEvent);
        }
    }

    private class DownloadRequest {
        String hash;
        String filename;
        String name;
        com.zaltatro.common.entity.AudioQuality quality;
        boolean isCached;
        int retryCount;
    }

    /**
     * A null MV falls back to placeholder source, hash, empty filename and zero bitrate and size.
     * statOpt1 becomes the source type, statOpt2 the play mode, and freeSize the time value.
     */
    public static com.zaltatro.common.statistics.bean.StatisticsData buildMvStatistics(MV mv, int statOpt1, long freeSize, int statOpt2) {
        com.zaltatro.common.statistics.bean.StatisticsData data = new com.zaltatro.common.statistics.bean.StatisticsData();
        data.setCategory("视频");
        data.setPlayMode(statOpt2);
        data.setStatus(0);
        data.setSourceType(statOpt1);
        data.setTimeValue(freeSize);
        data.setSourceName(mv == null ? "未知来源" : mv.getSourceName());
        data.setBitrate(mv != null ? mv.getBitrate() : 0);
        // The filename is the MV name plus the default format extension.
        data.setFileName(mv == null ? "" : mv.getMvName() + "." + MV.defaultFormat);
        data.setHash(mv == null ? "nohash" : mv.getHash());
        data.setSize(mv == null ? 0L : mv.getSize());
        return data;
    }

    /**
     * A null MV returns false. Any one of the five quality URLs being non-empty is enough.
     */
    public static boolean hasAnyPlayUrl(MV mv) {
        return mv != null && (!TextUtils.isEmpty(mv.getLdUrl()) || !TextUtils.isEmpty(mv.getSdUrl()) || !TextUtils.isEmpty(mv.getHdUrl())
                || !TextUtils.isEmpty(mv.getFhdUrl()) || !TextUtils.isEmpty(mv.getQhdUrl()));
    }

    /**
     * Each call increments the counter and shifts the clock left by counter + 16 while the counter
     * is at most 65535, and by 17 after that. For example, the first call shifts by 17. Java uses
     * only the low six bits of a long shift count.
     */
    private static long nextSequenceId() {
        return SystemClock.elapsedRealtime() << (int) (((sequenceCounter += 1L) <= 65535L ? sequenceCounter : 1L) + 16L);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AbsFrameworkActivity) activity;
    }

    AbsFrameworkActivity activity;

    /**
     * Starts the fanxing match at most once per MV, because favoriteMvs records the MVs already
     * matched. It only starts while not full screen and while details are requested. The database
     * refresh runs on every call, whatever the match outcome.
     */
    public void setVisibleToUser(boolean visible) {
        this.detailsRequested = visible;
        if (this.currentMV != null && this.fanxingController != null
                && !this.favoriteMvs.contains(this.currentMV)
                && !this.fullScreen && this.detailsRequested) {
            this.fanxingController.startMatch(buildPlayInfo());
            this.favoriteMvs.add(this.currentMV);
        }
        refreshMvDatabase();
    }

    /**
     * Runs only while details are both requested and loading. The task reads currentMV when it
     * runs, not when it is queued, so it must be non-null at that point. A row is written back
     * only if one already exists and either its default quality differs or its download path is
     * empty. If no row exists, nothing happens.
     */
    private void refreshMvDatabase() {
        if (detailsRequested && detailsLoading) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MV mvByHash = com.zaltatro.framework.database.MvDatabaseHelper.findByHash(ChildMVPlaybackFragment.this.currentMV.getHash());
                    if (mvByHash != null && (mvByHash.getDefaultQuality() != ChildMVPlaybackFragment.this.currentMV.getDefaultQuality() || TextUtils.isEmpty(mvByHash.getDownloadPath()))) {
                        // The insert result is kept on the MV through setSizeLow.
                        long insertRet = com.zaltatro.framework.database.MvDatabaseHelper.insertMv(ChildMVPlaybackFragment.this.currentMV);
                        ChildMVPlaybackFragment.this.currentMV.setSizeLow(insertRet);
                    }
                }
            });
        }
    }

    /**
     * Registered through getActivity, so the fragment must be attached. The descendant flag also
     * matches child URIs. Every registration must be paired with unregisterRotationObserver.
     */
    private void registerRotationObserver() {
        getActivity().getContentResolver()
                .registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"),
                        true, mSettingsObserver);
    }

    private void unregisterRotationObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    private void disableOrientationListener() {
        if (mOrientationListener != null)
            mOrientationListener.disable();
    }

    /**
     * Clears the fullscreen window flag and returns to portrait before laying out the default
     * views, then records progress. Any exception is only logged, so the steps after the failing
     * one are skipped.
     */
    private void exitFullScreen(boolean savePosition) {
        try {
            activity.getWindow().clearFlags(1024);
            activity.setRequestedOrientation(1);
            setDefaultViewParams(savePosition);
            kpiTracker.record(getPlayProgress());
        } catch (Exception e0) {
            DebugLog.error(e0);
        }
    }

    /**
     * createTime is taken before super.onCreate, so it also covers the base class setup. The
     * arguments bundle must be non-null here.
     */
    @Override
    public void onCreate(Bundle arguments) {
        this.createTime = System.currentTimeMillis();
        logPlayback("onCreate");
        super.onCreate(arguments);
        initAdRequest();
        startApmPlayMV();
        this.mHistoryList = this.getArguments().getParcelableArrayList("mv_quick_play_array");
        checkMvAndShowTips();
        // The update flag is set only after the quick-play list has been read from the same
        // bundle.
        this.getArguments().putBoolean("mv_is_update_data", true);
        isAdBypassed = com.zaltatro.common.prefs.CommonSettingPrefs.getInstance().isPhoneInMvBlackList();
        if (DebugLog.enabled) {
            DebugLog.debug("xinshenmv", "isPhoneInBlacklist = " + isAdBypassed);
        }
        this.initDefinition();
        this.instructionHandler = new ServiceInstructionHandler(this.getClass().getName());
        // The handler must exist before message 14 is sent below.
        handler = new PlaybackHandler(this.getWorkLooper());
        resetSeekFlag();
        kpiTracker = new KpiTracker();
        // Static, so each onCreate replaces the tracker shared by all instances.
        bufferStatsTracker = new BufferStatsTracker();
        // These statics outlive any single fragment, so each new instance clears the surface and
        // GL context left by the previous one.
        surfaceHolder = null;
        glContext = null;
        this.autoPlayPending = false;
        // Reset on every create, because the instance handlers and weak listeners check this flag
        // before acting.
        this.isDestroyed = false;
        this.firstLaunch = true;
        this.audioVolume = com.zaltatro.android.common.utils.DataChecks.getAudioVolume(this.getContext());
        handler.sendEmptyMessage(14);
        EventBus.getDefault().post(new com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneRefreshEvent());
        com.zaltatro.common.statistics.report.StatisticsReporter.reportEvent(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.MV_PLAYBACK_CREATE);
    }

    /**
     * HD is the default when the switch is on. A saved quality of 0 or more overrides it, and a
     * negative value means nothing is saved. Otherwise the quality is LE when disabled, or SD.
     */
    private void initDefinition() {
        if (isHighQualityEnabled()) {
            this.selectedQuality = com.zaltatro.common.entity.AudioQuality.HD;
            int lastUpdateMvQuality = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getLastUpdateMvQuality();
            if (lastUpdateMvQuality >= 0) {
                this.selectedQuality = com.zaltatro.common.entity.AudioQuality.fromValue(lastUpdateMvQuality);
            }
        } else if (isDisabled()) {
            selectedQuality = com.zaltatro.common.entity.AudioQuality.LE;
        } else {
            this.selectedQuality = com.zaltatro.common.entity.AudioQuality.SD;
        }
    }

    /**
     * Only a value of exactly 1 enables the switch. A missing value reads as 0.
     */
    private boolean isHighQualityEnabled() {
        return com.zaltatro.common.config.ConfigManager.getInstance()
                .getIntValue(com.zaltatro.android.app.config.AppConstants.MV_HIGH_QUALITY_SWITCH, 0) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.logPlayback("onCreateView");
        View rootView = inflater.inflate(com.zaltatro.android.remix.R.layout.fp, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.logPlayback("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        this.reportEnterStat();
        // mBufferStart and mBufferEnd bracket the whole view setup, so their difference measures
        // how long it took.
        this.mBufferStart = System.currentTimeMillis();
        this.topStub = view;
        this.enableRxLifeDelegate();
        this.setupViews(view);
        this.refreshPlayerUI();
        updatePlayData();
        // Ads are skipped automatically only for users who are not paid users.
        this.autoSkipAd = !com.zaltatro.common.environment.UserPrefs.isPaidUser();
        this.showBottomBar(false);
        this.hideSurface();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mv_open_file_action");
        filter.addAction("mv_open_file_failed_action");
        filter.addAction("mv_open_file_success_action");
        filter.addAction("mv_play_action");
        filter.addAction("mv_pause_when_buffering");
        filter.addAction("mv_video_not support_action");
        filter.addAction("com.zaltatro.android.action_exit_mv_play");
        filter.addAction("com.zaltatro.android.ACTION_360BD_DOWNLOAD_COMPLETED");
        filter.addAction("com.zaltatro.android.action_headset_control");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("kg_html5_orientation_change");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("mv_notification_click_pauseor_play");
        filter.addAction("action_login_activity_finish");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.download_mv_complete");
        filter.addAction("com.zaltatro.android.action.buy_vip_success");
        filter.addAction("mv_phone_resum_mvplay");
        filter.addAction("mv_headsetoff_pause_mvplay");
        filter.addAction("mv_cachenotenough_mvplay");
        filter.addAction("mv_play_cache_download_succeed");
        filter.addAction("init_mv_resetsurfacevisible");
        filter.addAction("com.zaltatro.android.action_chiannet_sim_is_changed");
        filter.addAction("com.zaltatro.android.action_unicom_available");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        com.zaltatro.common.broadcast.BroadcastUtil.registerReceiver(this.actionReceiver, filter);
        // The proxy is created only once and reused when the view is recreated, so the player
        // always receives the same wrapper.
        if (this.playerListener == null) {
            this.playerListener = new PlayerStateListenerProxy(this.mPlayerListener);
        }
        com.zaltatro.common.player.mv.MvPlayerManager.setListener(this.playerListener);
        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onViewCreated");
        }
        // Registers under MVPlaybackFragment's class name, not this class's name.
        EventBus.getDefault().register(this.getContext().getClassLoader(), MVPlaybackFragment.class.getName(), this);
        this.mBufferEnd = System.currentTimeMillis();
    }

    private void reportEnterStat() {
        enterTime = SystemClock.elapsedRealtime();
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(),
                        com.zaltatro.common.statistics.events.StatisticsEventIds.MV_PAGE_ENTER));
    }

    /**
     * Uses elapsedRealtime, the same clock as reportEnterStat, so changes to the wall clock do not
     * skew the duration. Nothing is reported if enter was never recorded.
     */
    private void reportStayDuration() {
        if (enterTime > 0L) {
            long stayTime = SystemClock.elapsedRealtime() - enterTime;
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(),
                            com.zaltatro.common.statistics.events.StatisticsEventIds.MV_PAGE_STAY)
                            .setSpt(String.valueOf(stayTime)));
        }
    }

    /**
     * Forwards visibility so the fanxing match can be validated or dropped.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.fanxingController != null) {
            this.fanxingController.onMatchValidated(visible);
        }
    }

    /**
     * Listeners are created before the views because initViews attaches them. Default view params
     * are applied last, after the views exist.
     */
    private void setupViews(View view) {
        // Configure player, controls, and panel state.
        this.initVideoSettings();
        this.initListeners();
        this.initViews(view);
        this.initCommentList();
        this.setDefaultViewParams(true);
    }

    /**
     * Only videos with positive dimensions whose height is at least their width set hasRange. A
     * 720x1280 video qualifies, while 1280x720 leaves the fields unchanged.
     */
    private void initVideoSettings() {
        this.backendPlay = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().isMvPlayBackend();
        VideoBean videoBean = this.videoBean;
        if (videoBean != null && videoBean.width > 0 && this.videoBean.height > 0 && this.videoBean.height >= this.videoBean.width) {
            this.hasRange = true;
            this.videoWidth = this.videoBean.width;
            this.videoHeight = this.videoBean.height;
        }
    }

    private void initListeners() {
        this.clickListener = new PlayerControlListener(this);
        this.favoriteListener = new PlaylistToggleListener(this);
        this.mItemClickListener = new WeakItemClickListener(this);
        this.cancelListener = new DialogKeyListener(this);
        this.dismissListener = new DialogDismissListener(this);
    }

    /**
     * Visibility value 8 is View.GONE. Full screen is set last, after the back button and panels
     * are configured.
     */
    @Override
    protected void lazyInitViews() {
        super.lazyInitViews();
        this.backButton = (KGTransImageButton) this.rootView.findViewById(com.zaltatro.android.remix.R.id.f5y);
        BackgroundDrawableBuilder.create().setCornerRadiusDp(60)
                .setSolidColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET))
                .applyTo(backButton);
        maskView.setVisibility(8);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                toggleInfoPanel();
            }

            @Override
            public void onClick(View v) {
                // Same as the touch path: a collection failure must not stop the click from being
                // handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().recordClick(v);
                } catch (Throwable e5) {
                }
                handleClick(v);
            }
        });
        this.localListenLayout.setVisibility(8);
        this.setFullScreenFromUser(true);
    }

    /**
     * Flips hasPendingProgress on every call. When clearing it, playback starts unconditionally.
     * When setting it, playback starts only if the MV is ready, and the button is made visible
     * with the other icon.
     */
    private void toggleInfoPanel() {
        if (this.hasPendingProgress) {
            this.hasPendingProgress = false;
            this.backButton.setImageResource(com.zaltatro.android.remix.R.drawable.dk2);
            startPlaybackIfReady();
        } else {
            if (isMvReady()) {
                startPlaybackIfReady();
            }
            hasPendingProgress = true;
            this.backButton.setVisibility(0);
            this.backButton.setImageResource(com.zaltatro.android.remix.R.drawable.dk1);
        }
    }

    @Override
    protected void onViewsReady() {
        if (this.favoriteHelper != null) {
            this.favoriteHelper.onMvChanged(getCurrentMV());
        }
        if (this.currentMV != null) {
            this.updateDefinitionLabel(this.currentMV.getQuality());
        }
        this.releaseDetails();
        if (this.commentsReloading) {
            this.showRecommendList();
        }
    }

    /**
     * The instanceof checks make this safe to run again. Once a stub is inflated it is no longer
     * found under its id, and a stub can be inflated only once.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onViewBound(View view) {
        View stubView = this.findViewById(com.zaltatro.android.remix.R.id.f60);
        if (stubView instanceof ViewStub) {
            ((ViewStub) stubView).inflate();
        }
        this.scrollableLayout = (KtvScrollableLayout) this.findViewById(com.zaltatro.android.remix.R.id.l_d);
        this.scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        this.scrollableLayout.setOnScrollListener(this);
        this.bottomLayout = this.scrollableLayout;
        this.secondPanel = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fm, null, false);
        View listLayout = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fl, null, false);
        View recommendLayout = this.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.fk, null, false);
        this.rightListView = recommendLayout;
        this.containerLayout = (FrameLayout) this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.f5b);
        this.controlView.setHeaderView(this.secondPanel);
        this.actionText = (MvActionIconSkinTextView) this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.cfr);
        this.actionText.setChangeDrawable(false);
        this.bottomPanel = this.secondPanel.findViewById(com.zaltatro.android.remix.R.id.l_c);
        if (this.bottomPanel != null) {
            this.bottomPanel.setOnClickListener(this.clickListener);
        }
        this.leftListView = (ListView) listLayout.findViewById(com.zaltatro.android.remix.R.id.bfx);
        this.leftListView.setOnItemClickListener(this.mItemClickListener);
        this.leftListView.addHeaderView(this.secondPanel);
        this.mCommentAdapter = new com.zaltatro.android.mv.adapter.CommentAdapter(this);
        this.leftListView.setAdapter(this.mCommentAdapter);


        this.scrollLayout.setBottomScrollView(scrollableLayout);

        swipeTabView = (SwipeTabView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.l_f);
        swipeViewPage = (SwipeViewPage) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.gh_);
        // Tab 0 is info and tab 1 is comments. The pager pages below use the same indices: the
        // list layout at 0 and the recommend layout at 1.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(com.zaltatro.common.R.string.kg_mv_tab_info);
        arrayList.add(com.zaltatro.common.R.string.kg_mv_tab_comment);
        swipeTabView.setTabArrays(arrayList);
        swipeTabView.setOnTabSelectedListener(mTabListener);

        mTopBar = bottomLayout.findViewById(com.zaltatro.android.remix.R.id.l_e);
        recommendTitle = (TextView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7l);
        expandArrow = (ImageView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7m);
        mRecyclerView = (KGRecyclerView) bottomLayout.findViewById(com.zaltatro.android.remix.R.id.i7n);

        View bottomRoot = findViewById(com.zaltatro.android.remix.R.id.f62);
        if (bottomRoot instanceof ViewStub) {
            ((ViewStub) bottomRoot).inflate();
        }
        this.commentContainer = (ViewGroup) view.findViewById(com.zaltatro.android.remix.R.id.cfw);
        this.commentContainer.setVisibility(8);
        this.commentPresenter2 = new com.zaltatro.android.mv.comment.CommentPresenter(this.activity, this.commentContainer);
        WeakCommentListener commentListener = new WeakCommentListener(this);
        this.commentPresenter2.setListener(commentListener);
        this.commentPresenter2.init();
        this.bottomLayout.setFocusable(true);
        this.bottomLayout.setFocusableInTouchMode(true);
        this.bottomLayout.requestFocus();

        this.commentHelper = new com.zaltatro.android.app.common.comment.helper.CommentParams();
        this.commentPresenter = new com.zaltatro.android.mv.comment.CommentPresenter2(this, this.commentHelper);
        this.commentPresenter.attachView(this);
        this.volumePopup = new MvMenuPopup(this.activity, this.dismissListener2);
        String hash = this.getArguments().getString("mv_hash_key");
        String filename = this.getArguments().getString("mv_filename_key");
        // The comment tab is updated only when a hash was passed and the presenter accepts it.
        if (!TextUtils.isEmpty(hash) && this.commentPresenter.setHash(hash, filename)) {
            this.updateCommentTab(0);
        }
        this.favoriteHelper = new com.zaltatro.android.mv.list.MvFavoritePresenter(this);
        this.adPresenter = new com.zaltatro.android.mv.ad.AdPresenter(this);
        if (this.commentPresenter2 != null) {
            this.commentPresenter2.setSubmitInterceptor(new com.zaltatro.android.app.common.comment.CommentKeyboardDelegate.SubmitInterceptor() {
                @Override
                public void onSubmit(final com.zaltatro.framework.common.utils.DataCallback2 callback) {
                    // The callback fires only when the loaded hash is empty. A non-empty hash
                    // never calls it from here.
                    commentHelper.loadCommentCache(ChildMVPlaybackFragment.this, "db3664c219a6e350b00ab08d7f723a79", getMVHash(), new com.zaltatro.framework.common.utils.DataCallback2() {
                        @Override
                        public void onData(Object obj) {
                            onHashLoaded((String) obj);
                        }

                        public void onHashLoaded(String loadedHash) {
                            if (TextUtils.isEmpty(loadedHash)) {
                                callback.onData(null);
                            }
                        }
                    });
                }
            });
        }

        this.initCommentPanel();
        View[] views = {listLayout, recommendLayout};
        VideoPagerAdapter adapter = new VideoPagerAdapter(views);
        swipeViewPage.setOnPageChangeListener(this);
        swipeViewPage.setPageScrollListener(this);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
        swipeViewPage.setOffscreenPageLimit(2);
        swipeViewPage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The tab strip, pager and currentTab are set to the same index so they stay in sync. The
        // comment container is visible only on tab 1.
        if (this.controlsShown) {
            swipeTabView.setCurrentItem(1);
            swipeViewPage.setCurrentItem(1);
            this.currentTab = 1;
            swipeTabView.updateIndicator(1, 0.0F, 0);
            this.commentContainer.setVisibility(0);
        } else {
            swipeTabView.setCurrentItem(0);
            swipeViewPage.setCurrentItem(0);
            this.currentTab = 0;
            this.commentContainer.setVisibility(8);
        }
    }

    private class PlayerInstructionHandler extends com.zaltatro.common.worker.InstructionHandler {
        PlayerInstructionHandler(String name) {
            super(name);
        }

        /**
         * Instructions that arrive after destroy are dropped. Code 1 starts playback, 2 seeks, 3
         * loads the ad and 4 stops.
         */
        @Override
        public void handleInstruction(com.zaltatro.common.worker.Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.code) {
                case 1:
                    ChildMVPlaybackFragment.this.startMvPlayback(instruction);
                    break;
                case 2:
                    if (DebugLog.enabled) {
                        DebugLog.debug("BLUE", "seekMVTo " + instruction.position);
                    }
                    // The state lock is released before seeking. Buffering is then flagged as
                    // skipped so the seek is not counted as a stall.
                    ChildMVPlaybackFragment.this.setStateLocked(false);
                    com.zaltatro.common.player.mv.MvPlayerManager.seekTo(instruction.position);
                    ChildMVPlaybackFragment.this.isBufferSkipped = true;
                    break;
                case 3:
                    ChildMVPlaybackFragment.this.loadMvAd();
                    break;
                case 4:
                    com.zaltatro.common.player.mv.MvPlayerManager.stop();
                    break;
                default:
                    break;
            }
        }
    }

    private class PlaybackInstructionHandler extends com.zaltatro.common.worker.InstructionHandler {
        PlaybackInstructionHandler(String name) {
            super(name);
        }

        /**
         * Ignored after destroy. Code 5 deletes a file only when its payload is a String path.
         */
        @Override
        public void handleInstruction(com.zaltatro.common.worker.Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.code) {
                case 4:
                    ChildMVPlaybackFragment.this.isAdReady = false;
                    com.zaltatro.android.ksplugin.QualityHelper.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
                    break;
                case 5:
                    if (instruction.payload instanceof String) {
                        ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.payload);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One played MV, with its list position and the start and end times of that play.
     */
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
}
