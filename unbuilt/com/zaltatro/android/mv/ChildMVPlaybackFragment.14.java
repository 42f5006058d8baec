package com.zaltatro.android.mv;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.ad.AdBlockConfig;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.adapter.MVCommentAdapter;
import com.zaltatro.android.mv.adapter.MvAdapter2;
import com.zaltatro.android.mv.comment.MVCommentContract;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.follow.MvFollowHelper;
import com.zaltatro.android.mv.protocol.MvAdProtocol;
import com.zaltatro.android.mv.protocol.UserTalentProtocol;
import com.zaltatro.android.mv.stat.MvDownloadEventHandler;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.skin.SkinLinearLayoutManager;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.service.holder.FileHolderManager;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.kgplayer.apm.ApmErrorCode;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import d.ab;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;

@FragmentId(id = 871081135)
@FragmentConfig(id = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements com.zaltatro.android.mv.list.MvListLoader.Callback, com.zaltatro.android.mv.ad.MvAdContract.View, MVCommentContract.View, FanxingCallbacks.Listener, ScrollScaleRelativeLayout.OnScrollScaleListener, DriveModeFragment, ViewPager.OnPageChangeListener, SwipeViewPage.OnSwipeListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    private class PlayRecord {
        public MV mv;
        public int position;
        public long endTime;
        public long startTime;

        PlayRecord(MV mv, int pos, long startTime, long endTime) {
            this.mv = mv;
            this.position = pos;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private static BufferStatsTracker bufferStatsTracker;
    boolean isLoadingRecommend;
    MvPlayHelper mPlayHelper;
    public int playState;
    protected boolean fullScreen;
    protected final Handler uiHandler;
    protected MV currentMV;
    protected boolean autoStart;
    protected boolean userPaused;
    protected boolean isBuffering;
    protected boolean playPrepared;
    protected boolean hasStarted;
    protected boolean autoSkipAd;
    protected int retryCount;
    public boolean hasRange;
    private int currentIndex;
    private int previousIndex;
    private PlaybackHandler handler;
    private boolean hasNewBundle;
    protected KGTransImageButton backButton;
    private MvSelectDialog mvSelectDialog;
    private ArrayList<MV> playlist;
    private ArrayList<MV> alternateList;
    private int mTabScrollX;
    private FrameLayout containerLayout;
    private MvAdapter2 recommendAdapter;
    private KGRecyclerView mRecyclerView;
    private MVCommentAdapter mCommentAdapter;
    private long mSeekTarget;
    private boolean commentTabShown;
    private boolean commentsReloading;
    private boolean pendingSwitch;
    private View mTopBar;
    private MvMenuPopup volumePopup;
    private MVPlaybackController mPlaybackController;
    private MvKpiTracker kpiTracker;
    private boolean autoPlayPending;
    private boolean playReported;
    private boolean isQualityChanged;
    private Formatter timeFormatter;
    private StringBuilder timeBuilder;
    private boolean isDownloading;
    private long lastSeekTime;
    private int[] screenSize;
    private MvDownloadEventHandler adEventHandler;
    AbsFrameworkActivity activity;
    private TextView recommendTitle;
    private ImageView expandArrow;
    private String currentMvId;
    private ArrayList<MV> mHistoryList;
    private boolean isFromRelative;
    private long lastPlayPosition;
    private boolean isFullscreenMode;
    private boolean isPlayingLocal;
    private MvFollowHelper followHelper;
    private View commentListView;
    private View commentLoadingView;
    private View commentErrorView;
    private View commentRetryView;
    private com.zaltatro.android.mv.ad.MvAdContract.Presenter adPresenter;
    private InstructionHandler instructionHandler;
    private KGRecyclerView.OnItemClickListener itemClickListener;
    private RelativeLayout.LayoutParams mVideoParams;
    private FrameLayout.LayoutParams frameLayoutParams;
    private MvAdProtocol.MvPlayInfo adCountdownInfo;
    private boolean hasAd;
    private long t1;
    private long bufferTimeMs;
    private long bufferBytes;
    private int savedPlayPosition;
    private int startSeekPosition;
    private final int topBarHeight;
    private final int bottomBarHeight;

    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        /**
         * A weak reference lets the comment view hold this listener without keeping a destroyed
         * fragment alive.
         */
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.destroyed) {
                // The click is reported only when exactly 20 comments are shown, but the reload
                // happens on every refresh.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new ClickTraceTask(fragment.getContext(), EasyTraceEvent.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.reload();
            }
        }
    }

    private static class DialogDismissListener implements DialogInterface.OnDismissListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogDismissListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // A dismiss caused by the user posts nothing. Any other dismiss posts a single message
            // 45.
            if (fragment != null && !fragment.destroyed && !fragment.dismissedByUser) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.DEBUG) {
                    DebugLog.d("xinshen-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
    }

    private static class DialogKeyListener implements DialogInterface.OnKeyListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogKeyListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.destroyed) {
                return false;
            }
            // Only the back key's ACTION_DOWN is consumed. It posts 45 before dismissing, and all
            // other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                dialog.dismiss();
                if (DebugLog.DEBUG) {
                    DebugLog.d("xinshen-mv", "OnDialogKeyListener - onKey");
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Field names do not match their use in startMvPlayback: hash carries a directly playable URI,
     * filename a proxy path or URL, and name the origin URL. They are tried in that order.
     */
    private class DownloadRequest {
        String hash;
        String name;
        String filename;
        AudioQuality quality;
        boolean isCached;
        int retryCount;
    }

    private void switchToMv(MV mv, int tabPosition, boolean isFullScreen, boolean isTalent) {
        logPlayback("itemClickAndSwitch mv:" + mv + "|realPos:" + tabPosition + "|isFromPlayer:" + isFullScreen + "|isFromRelative:" + isTalent);
        // Null or the same MV instance (reference comparison) is ignored, so reselecting the
        // playing item does not restart it.
        if (mv != null && mv != this.currentMV) {
            this.isFromRelative = isTalent;
            playMv(mv);
        }
    }

    public void playMv(MV mv) {
        releaseMvFile();
        // This runs while currentMV and the player still belong to the outgoing MV, since the
        // stop, the state reset and setAndPlayMV all come after it.
        syncVideoPlayTime();
        if (isMVPlaying()) {
            mPlayHelper.stop();
        }
        resetPlayState();
        this.playState = 0;
        this.retryCount = 0;
        // currentMvId keeps the hash only for MVs already in the history list. Any other MV gets
        // an empty id.
        if (mv != null && mHistoryList.contains(mv)) {
            currentMvId = mv.getHash2();
        } else {
            currentMvId = "";
        }
        autoPlayPending = false;
        playReported = false;
        isQualityChanged = false;
        autoSkipAd = true;
        // The previous APM session is ended before the new MV is set. The new session starts only
        // after all trackers are reset.
        endApmPlayMV(ApmErrorCode.ErrorCode_3000);
        setAndPlayMV(mv, false);
        kpiTracker.setFullScreen(fullScreen);
        bufferStatsTracker.reset();
        followHelper.refresh();
        startApmPlayMV();
    }

    /**
     * The cached layout params are always dropped. A relayout happens only when a range was active
     * and the view is not full screen.
     */
    private void resetPlayState() {
        mVideoParams = null;
        frameLayoutParams = null;
        if (hasRange) {
            hasRange = false;
            if (!fullScreen) {
                layoutVideoForOrientation();
            }
        }
    }

    protected void setDrawableSafely(ImageView imageView, int drawableId) {
        if (imageView != null) {
            try {
                Drawable drawable = getCachedDrawable(drawableId);
                // An out-of-memory error while loading is logged, and the view keeps its previous
                // drawable.
                imageView.setImageDrawable(drawable);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }
        }
    }

    private void loadCommentList() {
        // With no network, the error and retry views replace the list. Otherwise the error view is
        // hidden and comments are requested.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showNoNetwork();
        } else {
            refreshMVState();
        }
    }

    /**
     * Null or empty input clears the related list and the comment adapter. alternateList must
     * already be non-null for this path.
     */
    public void setRelatedMvs(ArrayList<MV> relatedMvs) {
        if (!CollectionUtils.isEmpty((Collection) relatedMvs)) {
            alternateList = relatedMvs;
            mCommentAdapter.setData(alternateList);
            mCommentAdapter.notifyDataSetChanged();
        } else {
            alternateList.clear();
            if (mCommentAdapter != null) {
                mCommentAdapter.clearData();
                mCommentAdapter.notifyDataSetChanged();
            }
        }
        // A new bundle is consumed once and only when comments are not reloading. Only then does
        // it replace the playlist or hide the top bar.
        if (hasNewBundle && !commentsReloading) {
            hasNewBundle = false;
            if (!CollectionUtils.isEmpty((Collection) relatedMvs)) {
                playlist.clear();
                playlist.addAll(relatedMvs);
                showRecommendList();
            } else if (mTopBar != null && recommendAdapter != null) {
                recommendAdapter.clearData();
                recommendAdapter.notifyDataSetChanged();
                mTopBar.setVisibility(View.GONE);
            }
        }
        // The collect button is disabled and dimmed to 0.7 while the playlist is empty.
        collectButton.setClickable(playlist.size() > 0);
        collectButton.setAlpha(playlist.size() > 0 ? 1.0f : 0.7f);
    }

    public void updateSelectedMv() {
        if (recommendAdapter != null && currentMV != null) {
            recommendAdapter.setCurrentStatus(currentMV.getStatus());
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void showRecommendList() {
        // This does nothing until the layout is ready. Callers that run earlier leave the list
        // hidden.
        if (!layoutReady) {
            return;
        }
        mTopBar.setVisibility(View.VISIBLE);
        // The title reads as a play list while comments are reloading and as a recommend list
        // otherwise. Both show the item count.
        recommendTitle.setText(commentsReloading ? "播放列表(" + playlist.size() + ")" : "推荐列表(" + playlist.size() + ")");
        // The adapter, layout manager and listeners are set up only once. Later calls only push
        // the current playlist.
        if (recommendAdapter == null) {
            int screenWidth = screenSize[0];
            // The item size is two fifths of the width left after a 40dp margin, scaled by
            // 320/248, using integer math left to right. At density 3 on a 1080 px screen:
            // (1080-120)*2/5 = 384, then 384*320/248 = 495. The expanded height is then 495-30 =
            // 465.
            int itemSize = (screenWidth - DisplayUtils.dip2px(40.0f)) * 2 / 5 * 320 / 248;
            final int expandedHeight = itemSize - DisplayUtils.dip2px(10.0f);
            final int collapsedHeight = DisplayUtils.dip2px(35.0f);
            boolean isListExpanded = SettingPreferences.getInstance().isRecommendListExpanded();
            ViewGroup.LayoutParams layoutParams = mTopBar.getLayoutParams();
            // The saved expanded state applies only when there is more than one item. A single
            // item always starts collapsed.
            if (isListExpanded && playlist.size() > 1) {
                layoutParams.height = expandedHeight;
                expandArrow.setRotation(180.0f);
            } else {
                layoutParams.height = collapsedHeight;
            }
            mTopBar.setLayoutParams(layoutParams);
            recommendAdapter = new MvAdapter2(getActivity());
            if (currentMV != null) {
                recommendAdapter.setCurrentStatus(currentMV.getStatus());
            }
            SkinLinearLayoutManager layoutManager = new SkinLinearLayoutManager(getActivity());
            // 0 is the horizontal orientation of LinearLayoutManager.
            layoutManager.setOrientation(0);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(recommendAdapter);
            if (commentTabShown && playlist.size() > 1) {
                loadUserTalentInfo();
            }
            addIgnoredView(mRecyclerView);
            mRecyclerView.setOnItemClickListener(itemClickListener);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        DebugLog.info("hch-notify", "onScrollStateChanged SCROLL_STATE_IDLE");
                        recommendAdapter.onScrollIdle();
                    }
                }
            });
            expandArrow.setOnClickListener(new View.OnClickListener() {
                public void toggleList(View view) {
                    // The toggle compares the current height with the two computed heights. Any
                    // other height leaves the list unchanged.
                    if (mTopBar.getLayoutParams().height == expandedHeight) {
                        mTopBar.getLayoutParams().height = collapsedHeight;
                        mTopBar.setLayoutParams(mTopBar.getLayoutParams());
                        expandArrow.setRotation(0);
                        SettingPreferences.getInstance().setRecommendListExpanded(false);
                    } else {
                        if (mTopBar.getLayoutParams().height == collapsedHeight) {
                            mTopBar.getLayoutParams().height = expandedHeight;
                            mTopBar.setLayoutParams(mTopBar.getLayoutParams());
                            mRecyclerView.setVisibility(View.VISIBLE);
                            recommendAdapter.notifyDataSetChanged();
                            expandArrow.setRotation(180);
                            SettingPreferences.getInstance().setRecommendListExpanded(true);
                        }
                    }
                }

                @Override
                public void onClick(View view) {

                    try {
                        DataCollector.getInstance().collectClick(view);
                    } catch (Throwable t) {
                    }
                    toggleList(view);
                }
            });
        }
        recommendAdapter.setData(playlist);
        recommendAdapter.notifyDataSetChanged();
    }

    private void loadUserTalentInfo() {
        final UserTalentProtocol talentRequest = new UserTalentProtocol();
        talentRequest.request(playlist).a(new c.d_2<ab>() {
            @Override
            public void a(c.b_2<ab> call, c.s<ab> response) {
                try {
                    // A null body ends the callback without refreshing. Parse errors are only
                    // printed, and request errors only logged.
                    if (response.d() == null) {
                        return;
                    }
                    String result = new String(response.d().h());
                    DebugLog.info("hch-talent", "onResponse = " + result);
                    talentRequest.parseResult(result);
                    if (recommendAdapter != null) {
                        recommendAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void a(c.b_2<ab> call, Throwable error) {
                DebugLog.info("hch-talent", "getUserTalentInfo onError throwable = " + error.getMessage());
            }
        });
    }

    private void selectTab(int index) {
        // Without a network, a tip is shown and both tab indexes stay unchanged.
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1008);
            return;
        }
        isLoadingRecommend = false;
        hasNewBundle = false;
        resetListState();
        // The old index is saved before it is overwritten so the previous tab can be restored.
        previousIndex = currentIndex;
        currentIndex = index;
        loadMvList(index, false, false);
    }

    private void refreshMVState() {
        if (layoutReady) {
            commentErrorView.setVisibility(View.GONE);
        }
        requestCommentData();
    }

    private void showNoNetwork() {
        if (layoutReady) {
            commentListView.setVisibility(View.GONE);
            commentLoadingView.setVisibility(View.GONE);
            commentErrorView.setVisibility(View.VISIBLE);
            commentRetryView.setVisibility(View.VISIBLE);
        }
    }

    private int getCurrentIndex() {
        // A negative index is reported as 0.
        return currentIndex < 0 ? 0 : currentIndex;
    }

    private MV getMvAt(int index) {
        if (index < 0 || index >= playlist.size() - 1) {
            return null;
        }
        return playlist.get(index);
    }

    private void showHeader() {
        if (!layoutReady) {
            return;
        }
        rankView.setVisibility(View.VISIBLE);
    }

    protected void stopPlayerSession() {
        if (playIcon == null) {
            return;
        }
        // The icon is chosen 50 ms later from the flags at that moment. du4 is shown only when the
        // service plays non-MV audio and the MV is neither buffering nor user-paused.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isBuffering && !userPaused && PlaybackServiceUtil.isPlaying() && !isMVPlaying()) {
                    setDrawableSafely(playIcon, com.zaltatro.android.remix.R.drawable.du4);
                } else {
                    setDrawableSafely(playIcon, com.zaltatro.android.remix.R.drawable.du5);
                }
            }
        }, 50L);
    }

    private void loadMvAd() {
        if (DebugLog.DEBUG) {
            DebugLog.info("xinshen", "getMVAd()");
        }
        // When ads are blocked, the method returns before any message 38 is posted or the timing
        // is logged.
        if (AdBlockConfig.isMvPatchAdBlocked()) {
            if (DebugLog.DEBUG) {
                DebugLog.info("luson", "MvPatchAdBlock()");
            }
            return;
        }
        MV mv = getCurrentMV();
        if (mv != null) {
            try {
                MvAdProtocol mvInfo = new MvAdProtocol(this.getContext(), mv.getSourceName());
                adCountdownInfo = mvInfo.request(mv.getSongName(), mv.getGenre());
                // The ad counts as found only with a non-zero status and an MV attached. In that
                // case the ad MV replaces currentMV at quality 3.
                if (adCountdownInfo != null && adCountdownInfo.status != 0 && adCountdownInfo.mv != null) {
                    if (DebugLog.DEBUG)
                        DebugLog.info("xinshen", "获取广告数据成功");
                    currentMV = adCountdownInfo.mv;
                    currentMV.setDefaultQuality(3);
                    autoSkipAd = true;
                    // Removing before sending keeps at most one message 38 queued. The same
                    // pattern is used for the other message codes here.
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 1, 0).sendToTarget();
                    hasAd = true;
                } else {
                    if (DebugLog.DEBUG)
                        DebugLog.info("xinshen", "获取不到广告数据");
                    autoSkipAd = false;
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG)
                    DebugLog.info("xinshen", "获取广告数据失败");
                adCountdownInfo = null;
                autoSkipAd = false;
                uiHandler.removeMessages(38);
                uiHandler.obtainMessage(38, 0, 0).sendToTarget();
            }
        }
        DebugLog.info("mv-time", "y2 - y1 ==============" + (System.currentTimeMillis() - t1));
    }

    private void startMvPlayback(Instruction instruction) {
        // Both holders and the caches are released before the null check, so they are cleared even
        // when there is no current MV.
        FileHolderManager.release(MvHolderFactory.createMvPlayHolder(false));
        FileHolderManager.release(MvHolderFactory.createMvPlayHolder(true));
        CacheClearer.clear();
        boolean isAd = instruction.type == 1;
        if (isAd) {
            CacheClearer.clearAdCache();
        }
        if (currentMV == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("xinshen", currentMV.getGenre());
        }
        mSeekTarget = System.currentTimeMillis();
        boolean useLocal = isDownloadAllowed();
        if (DebugLog.DEBUG)
            DebugLog.d("BLUE", "OPEN_MV---> proxyValid " + useLocal);
        updateUnicomState(useLocal);
        DownloadRequest source = prepareMVToPlay(currentMV, isAd, false, useLocal);
        boolean offline = !DisplayUtils.hasNetwork(activity) || !EnvManager.isOnline();
        // This is checked after prepareMVToPlay, so nothing is opened or posted once the fragment
        // is destroyed.
        if (destroyed) {
            return;
        }
        // When offline, playback continues only if something is already playing or loading.
        // Otherwise the only action is a buffer-percentage refresh on the UI thread.
        if (!offline || isPlaying || isLoading) {
            if (source == null) return;
            String finalUri = source.hash;
            String finalPath = source.filename;
            String cachePath = source.name;
            AudioQuality finalQuality = source.quality;
            startSeekPosition = savedPlayPosition;
            boolean isPlayOnline = finalUri != null;
            if (isPlayOnline) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using localPath");
                }
            } else if (finalPath != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using mvProxy");
                }
                lastSeekTime = currentMV.getFileSize(finalQuality);
                startSeekPosition = 0;
                // An absolute path is a local file. A value equal to the origin URL bypasses the
                // proxy. Anything else is treated as a proxy download and signals message 13 on
                // the playback handler.
                if (finalPath.startsWith("/")) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy with localFile");
                    }
                    isLoading = true;
                } else if (finalPath.equals(currentMV.getOriginUrl(finalQuality))) {
                    AppUtils.setMvProxyBypassed(true);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy but same with origin url");
                    }
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("BLUE", "using mvProxy downloading");
                    }
                    isPlayingLocal = true;
                    isDownloading = true;
                    handler.sendEmptyMessage(13);
                }
                finalUri = finalPath;
            } else if (cachePath != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "using origin url");
                }
                finalUri = cachePath;
            } else {
                finalUri = null;
            }
            bufferTimeMs = 0;
            bufferBytes = 0;
            int startProgress = 0;
            // If the state change is refused, return before any source is set or any message is
            // posted.
            if (!changeState(1)) {
                return;
            }
            // The URI is opened only when the direct source was used or source.retryCount is
            // exactly 1. Any other case, including a resolved proxy or origin URL with a different
            // retryCount, falls to the failure branch below.
            if (finalUri != null && (isPlayOnline || 1 == source.retryCount)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "finalUri is " + finalUri);
                }
                currentMV.setSourceUrl(finalUri);
                currentMV.setQuality(finalQuality);
                if (DebugLog.DEBUG) {
                    DebugLog.d("BLUE", "finalQuality is " + finalQuality);
                }
                if (retryCount > 0) {
                    if (lastPlayPosition <= 0) {
                        lastPlayPosition = PlaybackServiceUtil.getDuration();
                    }
                    if (lastPlayPosition > 0 && retryCount <= lastPlayPosition) {
                        // startProgress is retryCount as a percentage of lastPlayPosition. For
                        // example, 30 of 120 gives 25. The guard keeps it within 0..100 and avoids
                        // dividing by zero.
                        startProgress = (int) ((retryCount * 100) / lastPlayPosition);
                    }
                }
                if (!isLoading && !isPlaying) {
                    autoStart = true;
                    hasStarted = false;
                    adEventHandler = new MvDownloadEventHandler(startProgress);
                } else {
                    adEventHandler = new MvDownloadEventHandler(0);
                    adEventHandler.setProgress(100);
                }
                openVideo(currentMV, retryCount, instruction.extra);
                if (isAd && useLocal) {
                    instructionHandler.removeInstructions(6);
                    instructionHandler.sendEmptyInstructionDelayed(6, 1000L);
                }
                uiHandler.removeMessages(31);
                uiHandler.sendEmptyMessage(31);
                uiHandler.removeMessages(53);
                uiHandler.sendEmptyMessage(53);
                isFullscreenMode = false;
                // Any pending 41 from a previous ad is cleared. A new one is scheduled only for an
                // ad that has countdown info.
                uiHandler.removeMessages(41);

                // Normal MVs get a 7 s delayed message 36. Ads get a 4 s delayed message 40
                // instead.
                if (!isAd) {
                    uiHandler.sendEmptyMessageDelayed(36, 7000L);
                } else {
                    if (DebugLog.DEBUG)
                        DebugLog.info("BLUE", "发送卡顿4秒跳过消息");
                    uiHandler.sendEmptyMessageDelayed(40, 4000L);
                    MvAdProtocol.MvPlayInfo adInfo = adCountdownInfo;
                    if (adInfo != null) {
                        // The ad watchdog waits twice the ad duration, but never less than 7 s. A
                        // 5 s ad gives 10000 ms, and a 2 s ad gives 4000 ms, which is raised to
                        // 7000 ms.
                        long delay = Math.max(adInfo.duration * 1000L * 2, 7000L);
                        uiHandler.sendEmptyMessageDelayed(41, delay);
                    }
                }
            } else {
                if (DebugLog.DEBUG)
                    DebugLog.d("BLUE", "finalUri is empty");
                if (!isAd) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("xinshen", "MV url为空，加载失败");
                    }
                    // Message 3 carries source.retryCount in arg1 and 1 in arg2 if the direct
                    // source was non-null.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = source.retryCount;
                    msg.arg2 = isPlayOnline ? 1 : 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("xinshen", "广告url为空，跳过广告");
                    }
                    // An ad with no URL does not fail playback. It posts 38 with arg1 0, the same
                    // as when no ad is found.
                    autoSkipAd = false;
                    uiHandler.removeMessages(38);
                    uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                }
            }
            // Message 16 is posted on both the open and the failure branch of the online path.
            uiHandler.removeMessages(16);
            uiHandler.sendEmptyMessage(16);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBufferPercentage();
                }
            });
            return;
        }
    }
}
