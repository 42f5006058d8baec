/*
 * Plays one page of segmented MV video in step with the main playback service. The service
 * position is mapped to a segment index and offset, and the segment player is prepared, sought or
 * resumed to match. Lifecycle calls from the owning page (visibility, resume, pause, destroy, view
 * creation) decide when a play view exists and when SvCCPlayViewManager may prepare. The
 * playerListener wrapper, handed to the manager in openPlay, receives prepare, buffering, error,
 * segment-change and first-frame events. It feeds them into the cover, the loading UI, network
 * checks, play-record statistics and per-video APM counters. Cover visibility changes go through
 * uiHandler messages on the main looper.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerVideoFragment;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.ccplayview.ActionListener;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SizeListener;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvCCPlayManagerBase;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.CcVideoAdPresenter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.CcVideoLivePresenter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvPlayRecordReporter;
import com.zaltatro.android.app.player.shortvideo.cache.SvApmManager;
import com.zaltatro.android.app.player.shortvideo.delegate2.CcGestureHandler;
import com.zaltatro.android.app.player.shortvideo.delegate2.SvCCVideoDelegate;
import com.zaltatro.android.app.player.shortvideo.entity.SVPlayRecordEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.request.LoadApmUtil;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.OptionDialog.DialogClickListener;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.shortvideo.widget.FirstFrameImageView;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.media.common.SourceInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分段MV的播放代理类
 */
public class SvCCPlayDelegateV2 extends SvCCVideoDelegate implements Handler.Callback, ActionListener {
    /**
     * Video ids that have an open first-frame APM measurement. startFirstFrameApm adds an id, and
     * only ids in this set are reported by handleEndApm.
     */
    private HashSet<String> apmVideoIds=new HashSet<>();
    /**
     * Static, so it is shared by every delegate instance: while one instance shows the data-usage
     * dialog, checkNetAndPlay in all the others returns without playing or showing a second
     * dialog.
     */
    private static boolean flowTipsShowing;
    /**
     * Position of this page in its pager. It is compared with funcController.getIndex() so only
     * the matching page updates its cover.
     */
    private int fragmentIndex;
    private CcGestureHandler cellDelegate;
    private SvPlayerController funcController;
    private Handler uiHandler;
    private FrameLayout playContainer;
    private FirstFrameImageView coverImage;
    private View coverContainer;
    private ImageView placeholderImage;
    private SizeListener syncListener;
    private SvCCPlayViewManager playController;
    /**
     * Width and height used to size the cover. It starts as the screen size and is overwritten by
     * the play view's size callback in addPlayView.
     */
    private int[] viewSize=DisplayUtils.getScreenSize(getContext());
    private boolean needReloadSource = true;// 是否需要重新设置数据源
    /**
     * Set only in onSurfaceDestory while the page is visible and cleared in onSurfaceAvailable.
     * While true, playNow and openPlay return at once and syncIndexChanged asks for the cover to
     * be shown.
     */
    private boolean surfaceDestroyed=false;// surface是否已销毁

    private boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }
    private Subscription playSubscription;
    /**
     * Per-video elapsedRealtime at which the current buffering stall began. handleBufEndApm reads
     * it to time the stall.
     */
    private HashMap<String,Long> bufStartTimes=new HashMap<>();
    /**
     * Per-video marker written by handleBufStartApm; handleBufEndApm times a stall only when it
     * finds the value 1 here, so unmatched buffering-end events are ignored.
     */
    private HashMap<String,Integer> bufStartFlags=new HashMap<>();
    /**
     * Per-video sum of stall times in milliseconds since the first frame. It is reset to 0 on
     * first frame and reported and removed by handleEndApm.
     */
    private HashMap<String,Integer> bufTotalDurations=new HashMap<>();
    /**
     * Per-video count of buffering stalls, reset on first frame and reported by handleEndApm.
     */
    private HashMap<String,Integer> bufCounts=new HashMap<>();
    /**
     * Subscription for the related-data fetch started in beforePrepare. Each new fetch cancels the
     * previous one, and stopPlay and onDestroy cancel it too.
     */
    private Subscription fetchSubscription;
    private BeforeStartPlayListener beforeStartPlayListener;

    /**
     * The gesture handler and the views are built here. initViews also creates uiHandler and
     * playController, which most methods below need.
     */
    public SvCCPlayDelegateV2(ShortVideoBaseFragment mFragment, int index) {
        super(mFragment);
        cellDelegate = new CcGestureHandler(mFragment, index);
        fragmentIndex = index;
        initViews(mFragment);
    }

    /**
     * Asks for live info on the segment's current video. It skips pre-created segments, so only a
     * segment that is really being started triggers a request.
     */
    private void fetchLiveStatus(int segmentIndex, boolean hadPreCreate) {
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "fetchLiveStatus: segmentIndex=" + segmentIndex + ",isPreCreate=" + hadPreCreate);}
        if (hadPreCreate) {//预创建时不去拉取
            return;
        }
        SvCCSegmentVideoInfo curSegVideoInfo = ccVideo.getSegVideoInfo(segmentIndex);
        if (curSegVideoInfo != null && curSegVideoInfo.getCurPlayVideoInfo() != null) {
            CcVideoLivePresenter.getInstance().fetchLiveInfo(curSegVideoInfo.getCurPlayVideoInfo());
        } else if (DebugLog.isDebug()) {
            DebugLog.log("SvCCPlayDelegateV2", "fetchLiveStatus: video info invalid");
        }
    }

    /**
     * Decides whether the segment may start now given the network, and starts it through playNow.
     * Wifi or a fully cached file plays at once. With no network, a toast is shown and the cell's
     * click listener is set to this class, so a tap calls onAction and retries. Otherwise the user
     * may be asked to confirm data use first.
     */
    private void checkNetAndPlay(final int segmentIndex, final boolean hadPreCreate) {
        if (playController == null || ccVideo == null) {
            return;
        }
        final SvCCSegmentVideoInfo curSvCCVideoInfo = ccVideo.getSegVideoInfo(segmentIndex);
        if (curSvCCVideoInfo == null) {
            return;
        }
        // The tap-to-retry listener is removed first. Only the no-network branch puts it back.
        if (cellDelegate != null) {
            cellDelegate.setClickListener(null);
        }
        boolean isFileCached = SvCCPlayManagerBase.isFileCached(curSvCCVideoInfo.getUrl());
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (NetworkUtils.isWifi(context) || isFileCached) {
            playNow(curSvCCVideoInfo, segmentIndex, hadPreCreate);
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "checkNet: play wifi或者本地已缓存");}
            return;
        }
        if (!isNetworkAvailable) {
            if (cellDelegate != null) {
                cellDelegate.setClickListener(this);
            }
            SvModeUtils.showNoNetworkToast();
            return;
        }

        final Pair<String, String> continuePlayOptions = new Pair<>("继续播放", "继续播放");
        // Here the network is available but not wifi and the file is not cached. The option dialog
        // plays only if, when an option is clicked, UserPrefs.isNetworkReady() has become true;
        // the negative button does nothing.
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOptionDialog(context, null, null, continuePlayOptions,new DialogClickListener() {
                @Override
                public void onOptionClick(int option) {
                    if (UserPrefs.isNetworkReady()) {
                        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "checkNet: play 仅wifi");}
                        playNow(curSvCCVideoInfo, segmentIndex, hadPreCreate);
                    }
                }

                @Override
                public void onNegativeClick() {
                }
            });
            return;
        }
        if (flowTipsShowing) {
            return;
        }
        // Plays on mobile data without asking when flow tips are turned off.
        if (!DisplayUtils.shouldShowFlowTips(context) || flowTipsShowing) {
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "checkNet: play 正常流量");}
            playNow(curSvCCVideoInfo, segmentIndex, hadPreCreate);
            return;
        }
        // Set before the dialog opens so calls made while it is showing return at the check above.
        // It is cleared by any option and by onNegativeClick, which the dialog reports however it
        // closes.
        flowTipsShowing = true;
        DisplayUtils.showFlowTipsDialog(context, continuePlayOptions, 3,new DialogClickListener() {
            @Override
            public void onOptionClick(int option) {
                flowTipsShowing = false;
                // Option 0 turns flow tips off for later plays and then plays. Any other option
                // only closes the dialog.
                if (option == 0) {
                    PreferenceManager2.getInstance().setFlowTipsEnabled(false);
                    if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "checkNet: play showFlowTipsDialog");}
                    playNow(curSvCCVideoInfo, segmentIndex, hadPreCreate);
                }
            }

            @Override
            public void onNegativeClick() {
                flowTipsShowing = false;
            }
        });
    }

    /**
     * Starts or switches the segment on the controller. If the player is already in playback state
     * it only prepares the new segment index; otherwise openPlay sets up the segment list and
     * prepares. For a segment that was not pre-created, it also marks the video as current and
     * shows loading. Its id is dropped from apmVideoIds, so startFirstFrameApm begins a new
     * first-frame measurement even if one ran before.
     */
    private void playNow(SvCCSegmentVideoInfo curSvCCVideoInfo, int segmentIndex, boolean hadPreCreate) {
        if (curSvCCVideoInfo == null || playController == null) {
            return;
        }
        if(isSurfaceDestroyed()){
            return;
        }
        boolean isPrepared = playController.isInPlaybackState();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "checkNet: play now isPreCreate=" + hadPreCreate + ",fromSeek=" + false + ",isInPlaybackState=" + isPrepared);}
        LoadApmUtil.startLoad(3);
        if (isPrepared) {
            playController.justPrepareAsync(segmentIndex);
        } else {
            openPlay(segmentIndex);
        }
        if (!hadPreCreate) {
            SvCCVideoPresenter.getInstance().setCurPlayVideoId(curSvCCVideoInfo.getVideo_id());
            showLoading(true);
            apmVideoIds.remove(curSvCCVideoInfo.getVideo_id());
            startFirstFrameApm(curSvCCVideoInfo.getVideo_id(),hadPreCreate,false);
        }
        // For ad segments that are not pre-created, the segment's own play cover is shown over the
        // player.
        if (VideoTypeHelper.isAdType(curSvCCVideoInfo.getType()) && !hadPreCreate) {
            updateVideoCover(curSvCCVideoInfo.getPlayCover());
            updateCoverImgState(true);
        }
    }


    /**
     * Finds the player page that supplies funcController: the parent fragment if there is one,
     * else the current fragment. If that page is neither PlayerFragment nor PlayerVideoFragment,
     * funcController stays null, which is why every use below checks it. The handler runs on the
     * main looper with this class as callback, so cover messages are handled on the UI thread.
     */
    private void initViews(ShortVideoBaseFragment mFragment) {
        initPlayerSdk();
        Fragment predecessor = mFragment.getParentFragment();
        if (predecessor == null) {
            predecessor = mFragment.getCurrentFragment();
        }
        if (predecessor instanceof PlayerFragment) {
            funcController = ((PlayerFragment) predecessor).getFuncHelper();
        } else if (predecessor instanceof PlayerVideoFragment) {
            funcController = ((PlayerVideoFragment) predecessor).getFuncDelegate();
        }
        uiHandler = new Handler(Looper.getMainLooper(), this);
        playController = new SvCCPlayViewManager(mFragment);
        ShortVideoAnalytics.init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return handleCoverMessage(msg);
    }

    /**
     * Before onViewCreated has bound the views, coverContainer is null, so messages go straight to
     * the superclass.
     */
    @Override
    public boolean handleCoverMessage(Message msg) {
        if (!viewBound) {
            return super.handleCoverMessage(msg);
        }
        // 11107: 隐藏封面, 11106: 显示封面
        switch (msg.what) {
            case 11107:
                if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "UI_HIDE_COVER_IMG mIsUserVisibleHint = " + userVisibleHint + " mFragmentIndex -> " + fragmentIndex);}
                coverContainer.setVisibility(View.GONE);
                SvPlayerController svPlayerController = funcController;
                break;
            case 11106:
                if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "UI_SHOW_COVER_IMG mIsUserVisibleHint = " + userVisibleHint + " mFragmentIndex -> " + fragmentIndex);}
                coverContainer.setVisibility(View.VISIBLE);
                SvPlayerController svPlayerController1 = funcController;
                break;
        }
        return super.handleCoverMessage(msg);
    }

    @Override
    public void setCCVideo(SvCCVideo mCCVideo, boolean needReload) {
        super.setCCVideo(mCCVideo, needReload);
        if (userVisibleHint) {
            CcVideoAdPresenter.getInstance().bindAds(mCCVideo);
        }
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "updateView: " + toString());}
        int oldSynPtsIndex = pendingIndex;
        int[] curIndexAndPos = getIndexAndPos(PlaybackServiceUtil.getCurrentPosition());
        if (!checkSyncIndexChanged(curIndexAndPos)) {// synIndex没有改变的话，直接拿当前的
            updateSegIndex(true, pendingIndex, oldSynPtsIndex);
        }
        openPlay(pendingIndex);
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "updateView open play: " + toString());}
    }

    @Override
    public void setUserVisibleHint(boolean mIsPlaying, boolean withoutPlay) {
        super.setUserVisibleHint(mIsPlaying, withoutPlay);
        if (cellDelegate != null) {
            cellDelegate.setUserVisibleHint(mIsPlaying, withoutPlay);
        }
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "setUserVisibleHint: " + toString() + " index=" + fragmentIndex);}
        // Becoming visible: a fresh play view is bound and the old APM state is dropped. Ads are
        // bound, the cover and listeners are updated for pendingIndex, and playback resumes or
        // opens.
        if (mIsPlaying) {
            addPlayView();
            clearPlayStates();
            CcVideoAdPresenter.getInstance().bindAds(ccVideo);
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "setUserVisibleHint tryResumePlay: " + toString());}
            updateSegIndex(true, pendingIndex, pendingIndex);
            resumePlay();
        } else {
            // Leaving view: play stops and the cover is shown. The play view is removed 100 ms
            // later through a Runnable posted on the container.
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "setUserVisibleHint stop play: " + toString());}
            stopPlay();
            if (ccVideo != null) {
                updateCoverImgState(true);
            }
            playContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removePlayView();
                }
            }, 100L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "onResume: " + toString());}
        if (cellDelegate != null) {
            cellDelegate.onResume();
        }
        if (playController != null) {
            playController.setResumed(true);
        }
        resumePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "onPause  mFragmentIndex -> " + fragmentIndex);}
        if (cellDelegate != null) {
            cellDelegate.onPause();
        }
        if (playController != null) {
            playController.setResumed(false);
        }
        if (viewBound) {
            pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "onDestroy  mFragmentIndex -> " + fragmentIndex);}
        if (cellDelegate != null) {
            cellDelegate.onDestroy();
            cellDelegate = null;
        }
        if (playController != null) {
            playController.reset();
        }
        viewBound = false;
        if (coverImage != null) {
            Glide.clear(coverImage);
            resetVideoCover();
            coverContainer.setVisibility(View.VISIBLE);
        }
        clearPlayStates();
        if(uiHandler!=null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        SubscriptionUtils.unsubscribe(playSubscription, fetchSubscription);
        setSyncListener(null);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        coverImage = (FirstFrameImageView) view.findViewById(R.id.lzw);
        placeholderImage = (ImageView) view.findViewById(R.id.lzt);
        coverContainer = view.findViewById(R.id.m8n);
        playContainer = (FrameLayout) view.findViewById(R.id.m8m);
        updateCoverLayout();
        if (cellDelegate != null) {
            cellDelegate.onViewCreated(view);
        }
        viewBound = true;
    }

    /**
     * removePlayView runs first, so the container holds one SvCCPlayViewV3 at a time and the
     * controller releases the old view before binding the new one. The -1, -1 layout params are
     * MATCH_PARENT in both directions. Each size change of the new view is written into viewSize,
     * which later cover loads use.
     */
    private void addPlayView() {
        if (playContainer != null) {
            removePlayView();
            SvCCPlayViewV3 playV3 = new SvCCPlayViewV3(context);
            playV3.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            playContainer.setVisibility(View.VISIBLE);
            playContainer.addView(playV3);
            playV3.setOnSizeChangeListener(new SvCCPlayViewV3.OnSizeChangeListener() {
                @Override
                public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                    if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "onSizeChanged,w= " + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh + "ints=" + Arrays.toString(viewSize));}
                    viewSize[0] = w;
                    viewSize[1] = h;
                }
            });
            if (playController != null) {
                playController.bindPlayView(playV3);
            }
        }
    }

    /**
     * Hides the container, releases the controller's player and removes every child view.
     */
    private void removePlayView() {
        if (playContainer != null) {
            playContainer.setVisibility(View.GONE);
            playController.release();
            playContainer.removeAllViews();
        }
    }

    public void pausePlay() {
        if (playController != null) {
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "pausePlay mFragmentIndex = " + fragmentIndex);}
            playController.pause();
        }
    }

    /**
     * Clears the buffering and first-frame APM state, stops the controller if views are bound, and
     * cancels both the play and the fetch subscriptions.
     */
    public void stopPlay() {
        clearPlayStates();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "stopPlay mIsUserVisibleHint = " + userVisibleHint + " mFragmentIndex = " + fragmentIndex);}
        if (viewBound && playController != null) {
            playController.stopPlay();
        }
        SubscriptionUtils.unsubscribe(playSubscription,fetchSubscription);
    }

    /**
     * Sizes the cover for the current viewSize with a 9:16 aspect before any bitmap is known. It
     * posts PlayerEvent 136 when the video guide has not been shown and this page's videoIndex
     * argument is 0.
     */
    private void updateCoverLayout() {
        if (!viewBound) {
            return;
        }
        coverImage.applyResizeMode(4, viewSize[0], viewSize[1], 9, 16);
        if (!PreferenceManager2.getInstance().hasShownVideoGuide() && getFragment().getArguments().getInt("videoIndex") == 0) {
            PlayerEventBus.post(new PlayerEvent((short) 136));
        }
    }

    /**
     * Puts the cover back to the empty drawable at 9:16 and clears its tag, so the next
     * updateVideoCover call loads even the same URL again.
     */
    public void resetVideoCover() {
        if(coverImage!=null){
            coverImage.applyResizeMode(4, viewSize[0], viewSize[1], 9, 16);
            coverImage.setImageDrawable(emptyCoverDrawable);
            coverImage.setTag(null);
            if(DebugLog.verbose){DebugLog.log("SvCCPlayDelegateV2","resetVideoCover");}
        }
    }

    /**
     * Placeholder shown while a cover loads, after a failed load and after resetVideoCover.
     */
    Drawable emptyCoverDrawable = KGApplication.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.bg_player_cc_tab_empty);

    /**
     * Show is sent at once; hide is delayed 100 ms. Each side first removes the pending opposite
     * message, so a stale delayed hide cannot cover a later show. Example: a hide queued at t=0
     * and a show at t=50 ms leaves the cover visible, because the queued hide is removed.
     */
    private void updateCoverImgState(boolean mShowCoverImg) {
        if (uiHandler == null) {
            return;
        }
        if (DebugLog.isDebug()&&userVisibleHint) {DebugLog.debug("SvCCPlayDelegateV2", "updateCoverImgState: " + mShowCoverImg+toString());}
        if (mShowCoverImg) {
            uiHandler.removeMessages(11107);
            uiHandler.sendEmptyMessage(11106);
        } else {
            uiHandler.removeMessages(11106);
            uiHandler.sendEmptyMessageDelayed(11107, 100L);
        }
    }

    /**
     * Gives the controller this class's player callback and the full segment list, then prepares
     * segmentIndex only while the page is visible. A hidden page just keeps the list, and
     * resumePlay opens it once the page is visible and not yet in playback state.
     */
    private void openPlay(int segmentIndex) {
        if (isSurfaceDestroyed()) {
            return;
        }
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "open mIsUserVisibleHint -> " + userVisibleHint + " mFragmentIndex = " + fragmentIndex);}
        if (ccVideo == null) {// 暂无数据
            return;
        }
        if (!viewBound) {// 还未attach
            return;
        }
        List<SvCCSegmentVideoInfo> segVideoInfoList = ccVideo.getSegVideoList();
        playController.setDisplayMode(playerListener);
        playController.setSegmentInfos(segVideoInfoList);
        if (userVisibleHint) {
            playController.prepare(segmentIndex, true);
        }
    }

    /**
     * True only while the page is visible, not paused, the playback service is playing and the
     * player fragment is active, as computed by playerListener.isPlaying().
     */
    private boolean canSegPlay() {
        return playerListener !=null&& playerListener.isPlaying();
    }

    /**
     * Maps a main playback position to {segment index, position inside that segment}. A negative
     * time is treated as 0, and with no ccVideo the result is {-1, 0}; a negative index is never
     * taken as a change by syncIndexChanged.
     */
    private int[] getIndexAndPos(long mainListPlayTimeMs) {
        if (mainListPlayTimeMs < 0) {
            mainListPlayTimeMs = 0L;
        }
        if (ccVideo == null) {
            return new int[]{-1, 0};
        }
        return ccVideo.getIndexAndPos(mainListPlayTimeMs);
    }

    private synchronized boolean checkSyncIndexChanged(int[] curIndexAndPos) {
       return syncIndexChanged(curIndexAndPos,false);
    }

    /**
     * 判断播放序号是否发生变更, 如果发生变更则进行UI更新
     */
    private synchronized boolean syncIndexChanged(int[] curIndexAndPos, boolean positionChanaged) {
        // Example: pendingIndex is 2 and the position maps to {3, 1500}. pendingIndex becomes 3,
        // and the cover for segment 3 is shown if the page is hidden, the surface is gone or the
        // segment cannot play. Listeners are told of the change from 2 to 3 and true is returned.
        // An index of -1 or the same index returns false and changes nothing.
        if (curIndexAndPos == null) {
            return false;
        }
        if (curIndexAndPos[0] >= 0 && pendingIndex != curIndexAndPos[0]) {
            int curSegIndex=curIndexAndPos[0];
            int oldSynPtsIndex = pendingIndex;
            pendingIndex = curIndexAndPos[0];
            boolean needShowCover = !userVisibleHint||surfaceDestroyed||!canSegPlay();
            updateSegIndex(needShowCover, curSegIndex, oldSynPtsIndex);
            if (DebugLog.isDebug()&&userVisibleHint) {
                DebugLog.debug("SvCCPlayDelegateV2", "checkSyncIndexChanged: segIndex changed=" + curSegIndex + ",oldIndex" + oldSynPtsIndex+ ",needShowCover="+needShowCover+",canSegPlay="+canSegPlay()+",onSurfaceDestroy="+surfaceDestroyed+toString());
            }
            return true;
        }
        return false;
    }

    /**
     * With needShowCover true, the segment's cover is loaded and shown. The sync listener and the
     * gesture handler are told of the new index either way.
     */
    private void updateSegIndex(boolean needShowCover, int curSegIndex, int oldSynPtsIndex) {
        if (ccVideo == null) {
            return;
        }
        if (needShowCover) {
            updateVideoCover(ccVideo.getPlayCover(curSegIndex));
            updateCoverImgState(needShowCover);
        }
        notifySegChange(oldSynPtsIndex, curSegIndex);
    }

    //isLongAudio为false时, 只更新当前fragmentIndex对应的封面
    public void updateVideoCover(String svVideoCover) {
        // Unless in long-audio mode or without a controller, only the page whose index matches
        // the controller's index updates its cover.
        if (!PlayerSettings.isLongAudio() && funcController != null && funcController.getIndex() != fragmentIndex) {
            return;
        }
        // The cover URL is stored as the image tag. A call with the same URL as the tag returns
        // early, so repeated position updates do not restart the Glide load.
        if (!TextUtils.isEmpty(svVideoCover) && coverImage != null) {
            Object tag = coverImage.getTag();
            if (tag != null &&!TextUtils.isEmpty(svVideoCover)&& TextUtils.equals(svVideoCover, tag.toString())) {
                if(DebugLog.verbose){
                    if(userVisibleHint){
                        if(DebugLog.isDebug()){
                            DebugLog.debug("SvCCPlayDelegateV2","updateVideoCover same return: "+tag);
                        }
                    }else {
                        if(DebugLog.isDebug()){DebugLog.log("SvCCPlayDelegateV2","updateVideoCover same return: "+tag);}
                    }
                }
                return;
            }
            coverImage.setTag(svVideoCover);
            coverImage.applyResizeMode(4, viewSize[0], viewSize[1], 9, 16);
            if(DebugLog.verbose){
                if(userVisibleHint){
                    if(DebugLog.isDebug()){
                        DebugLog.debug("SvCCPlayDelegateV2","updateVideoCover: svVideoCover="+svVideoCover+toString());
                    }
                }else {
                    if(DebugLog.isDebug()){DebugLog.log("SvCCPlayDelegateV2","updateVideoCover: svVideoCover="+svVideoCover+toString());}
                }
            }
            // The bitmap is decoded at half the view size, center-cropped. Example: a 1080x1920
            // viewSize loads at 540x960.
            int width=viewSize[0]/2;
            int height=viewSize[1]/2;
            com.bumptech.glide.Glide.with(getContext()).load(svVideoCover).asBitmap().placeholder(emptyCoverDrawable).override(width,height)
                    .centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(coverImage) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    onCoverReady(resource, glideAnimation);
                }

                // After the bitmap arrives, the resize mode is applied again with the bitmap's
                // real width and height instead of the 9:16 guess. A recycled bitmap is not set.
                public void onCoverReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    if (coverImage!=null&&!bitmap.isRecycled()) {
                       coverImage.setTag(svVideoCover);
                       coverImage.applyResizeMode(4, viewSize[0], viewSize[1],bitmap.getWidth(),bitmap.getHeight());
                       coverImage.setImageBitmap(bitmap);
                        if (DebugLog.isDebug()) {DebugLog.debug("SvCCPlayDelegateV2", "updateVideoCover: onResourceReady " + svVideoCover);}
                    }
                    if (userVisibleHint&&DebugLog.isDebug()) {
                        DebugLog.debug("SvCCPlayDelegateV2", "updateVideoCover: onResourceReady=[" + bitmap.getWidth() + "," + bitmap.getHeight() + "],url= "+svVideoCover);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {
                    // The tag is cleared on failure so a later call with the same URL is not
                    // skipped by the check above.
                    if (coverImage!=null) {
                        coverImage.setTag(null);
                        coverImage.setImageDrawable(emptyCoverDrawable);
                        if (DebugLog.isDebug()) {DebugLog.debug("SvCCPlayDelegateV2", "updateVideoCover: onLoadFailed " + svVideoCover);}
                    }
                    if (userVisibleHint&&DebugLog.isDebug()) {
                        DebugLog.debug("SvCCPlayDelegateV2", "updateVideoCover: onLoadFailed url= " + svVideoCover);
                    }
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                    super.onLoadCleared(drawable);
                    if(coverImage!=null){
                      coverImage.setTag(null);
                    }
                }
            });
        }
    }

    /**
     * Tells the sync listener the old and new segment indexes, and gives the gesture handler the
     * new segment's video info.
     */
    private void notifySegChange(int oldSynPtsIndex, int curSegIndex) {
        if (syncListener != null) {
            syncListener.onSizeMeasured(oldSynPtsIndex, curSegIndex);
        }
        if (cellDelegate != null && ccVideo != null) {
            cellDelegate.setVideoInfo(ccVideo.getSegVideoInfo(curSegIndex));
        }
    }

    /**
     * The controller gets the visibility and the inverse of the inherited paused flag first. If
     * nothing is in playback state, openPlay prepares pendingIndex; otherwise the existing player
     * resumes.
     */
    public void resumePlay() {
        if (viewBound && playController != null) {
            playController.setUserVisibleHint(userVisibleHint);
            playController.setResumed(!paused);
            if (!playController.isInPlaybackState()) {// 还未播放的情况下
                openPlay(pendingIndex);
            } else {
                playController.resumePlay();
            }
        }
    }

    /**
     * Active means funcController has a player fragment and that fragment reports itself active.
     */
    private boolean canPlayInDomain() {//是否活跃域
        return funcController != null && funcController.getPlayerFragment() != null && funcController.getPlayerFragment().isFragmentActive();
    }

    public void setSyncListener(SizeListener syncListener) {
        this.syncListener = syncListener;
    }

    public void onPositionChanged(long position) {
        syncPosition(position, true);
    }

    public void onPositionSeeked(long position) {
        syncPosition(position, false);
    }

    /**
     * Maps the position to a segment and offset and updates pendingIndex. Playback ticks
     * (fromPlayback true) always seek the visible page's player. A seek from the main list only
     * seeks when the segment index changed.
     */
    private void syncPosition(long position, boolean fromPlayback) {
        int[] curIndexAndPos = getIndexAndPos(position);
        boolean indexChanged = syncIndexChanged(curIndexAndPos,fromPlayback);
        if (indexChanged||fromPlayback) {
            if (userVisibleHint) {//只有处于当前viewpager的条目才可以调用Seek
                if (playController != null) {
                    playController.seek(curIndexAndPos[0], curIndexAndPos[1],fromPlayback);
                }
            }
        }
    }

    /**
     * If the position maps to the same segment, the cover and segment listeners are still
     * refreshed for pendingIndex, so the cover stays right on every time update.
     */
    public void onPlayTimeUpdate(long duration) {
        int[] indexAndPos = getIndexAndPos(duration);
        if (!checkSyncIndexChanged(indexAndPos)) {
            updateSegIndex(true, pendingIndex, pendingIndex);
        }
    }

    /**
     * Emits needToPlaySegIndex after related data is fetched. A hidden page emits it at once. With
     * funcController, the value emitted by requestProgress is replaced by the segment index.
     * Without it, SvCCVideoPresenter loads the video on the io scheduler before the index is
     * emitted.
     */
    private Observable<Integer> fetchRelatedData(int needToPlaySegIndex) {
        if (!userVisibleHint) {
            return Observable.just(needToPlaySegIndex);
        }
        if (funcController != null) {
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "fetchMoreRelativeData: segmentIndex=" + needToPlaySegIndex + ",mFragmentIndex=" + fragmentIndex);}
            Observable<Integer> obs = funcController.requestProgress(fragmentIndex, needToPlaySegIndex).map(new Func1<Integer, Integer>() {
                public Integer returnSegmentIndex(Integer seekPos) {
                    return needToPlaySegIndex;
                }

                @Override
                public Integer call(Integer integer) {
                    return returnSegmentIndex(integer);
                }
            });
            return obs;
        } else {
            return Observable.just(needToPlaySegIndex).subscribeOn(Schedulers.io()).map(new Func1<Integer, Integer>() {
                public Integer returnSegmentIndex(Integer needToPlaySegIndex) {
                    SvCCVideoPresenter.getInstance().loadVideo(ccVideo);
                    return needToPlaySegIndex;
                }

                @Override
                public Integer call(Integer integer) {
                    return returnSegmentIndex(integer);
                }
            });
        }
    }

    @Override
    public String toString() {
        StringBuilder log = new StringBuilder();
        log.append(" SCVPD2={");
        log.append("mIsUserVisibleHint=").append(userVisibleHint).append(",");
        log.append("needReloadSource=").append(needReloadSource).append(",");
        log.append("mSynPtsIndex=").append(pendingIndex).append(",");
        log.append("curSegIndex=").append(playController !=null? playController.getSyncIndex():-1).append(",");
        log.append("isPrepared=").append(playController !=null&& playController.isInPlaybackState()).append(",");
        log.append("mFragmentIndex=").append(fragmentIndex).append(",");
        log.append("mAttachView=").append(viewBound).append(",");
        log.append("CCVideoCount=").append(ccVideo !=null? ccVideo.getSize() : 0).append("}");
        return log.toString();
    }

    /**
     * Starts at most one first-frame measurement per video id. A pre-created source first drops
     * its id so a measurement can start again. Nothing starts while canSegPlay is false.
     */
    private synchronized void startFirstFrameApm(String videoId,boolean hadPreCreate,boolean fromSeek){
        if(hadPreCreate){
            apmVideoIds.remove(videoId);
        }
        if(!apmVideoIds.contains(videoId)&&canSegPlay()){
            if(DebugLog.isDebug()){DebugLog.debug("SvCCPlayDelegateV2","SvApmManager startSvFirstFrameApm: "+videoId+",hadPreCreate="+hadPreCreate+",fromSeek="+fromSeek);}
            SvApmManager.getInstance().startFirstFrame(videoId, hadPreCreate);
            apmVideoIds.add(videoId);
        }
    }

    /**
     * Records the render time for the video and restarts its stall count and total at 0. Stalls
     * before the first frame therefore count toward first-frame time, not toward buffering. The
     * URL is only logged.
     */
    private synchronized void handleFirstFrameRender(String videoId,int segIndex){
        String videoUrl = getVideoUrl(segIndex);
        if(DebugLog.isDebug()){DebugLog.log("SvCCPlayDelegateV2","SvApmManager handleFirstFrameRender, videoId="+videoId+",h264url="+videoUrl);}
        if(!TextUtils.isEmpty(videoId)){
            SvApmManager.getInstance().onFirstFrameRendered(videoId, System.currentTimeMillis());
            bufStartTimes.remove(videoId);
            bufCounts.put(videoId,0);
            bufTotalDurations.put(videoId,0);
        }
    }

    private synchronized void handleBufEndApm(String videoId){
        if(TextUtils.isEmpty(videoId)){
            return;
        }
        // The flag is removed before checking, so a second end event for the same stall finds no
        // flag and is ignored.
        Integer bufStartFlag=bufStartFlags.remove(videoId);
        if(bufStartFlag!=null&& bufStartFlag ==1){
            long now = SystemClock.elapsedRealtime();
            Long aLong = bufStartTimes.remove(videoId);
            if (aLong == null) {
                return;
            }
            // Example: the stall began at elapsedRealtime 10000 and ends at 10350, so
            // singleBufTime is 350 ms and is added to the video's running total. A negative
            // difference is treated as 0.
            int singleBufTime = (int) (now - aLong);
            if(singleBufTime<0){singleBufTime=0;}
            Integer bufDuration = bufTotalDurations.get(videoId);
            int newBufDuration=bufDuration==null?singleBufTime:bufDuration+singleBufTime;
            bufTotalDurations.put(videoId,newBufDuration);
            ApmManager.getInstance().start("41053");
            ApmManager.getInstance().addParam("41053", "buf_time", String.valueOf(singleBufTime));
            ApmManager.getInstance().addParam("41053", "userdefined", String.valueOf(videoId));
            ApmManager.getInstance().end("41053");
            if(DebugLog.isDebug()){DebugLog.debug("SvCCPlayDelegateV2","SvApmManager handleBufEndApm: "+videoId+",singleBufTime="+singleBufTime+",newBufDura="+newBufDuration+toString());}
        }
    }

    private synchronized void handleBufStartApm(String videoId, int mainCode, int subCode) {
        // Only the buffering event with main and sub code both 1 counts as a stall. It updates the
        // loading UI with state 3, marks the stall, adds one to the count and records the start
        // time.
        if (subCode == 1 && mainCode == 1) {
            if(TextUtils.isEmpty(videoId)){
                return;
            }
            uploadLoadViewState(true, 3);
            bufStartFlags.put(videoId,subCode);
            Integer bufCount = bufCounts.get(videoId);
            int newBufCount = bufCount == null ? 1 : bufCount + 1;
            bufCounts.put(videoId, newBufCount);
            bufStartTimes.put(videoId, SystemClock.elapsedRealtime());
            if(DebugLog.isDebug()){DebugLog.debug("SvCCPlayDelegateV2","SvApmManager handleBufStartApm: "+videoId+",bufCount="+newBufCount+toString());}
        }
    }

    /**
     * Only ids with an open first-frame measurement are closed, and each id is reported once
     * because it is removed from apmVideoIds here. Count and total are removed and clamped at 0
     * before the visibility check, so a hidden page still clears its state but sends nothing.
     */
    private synchronized void handleEndApm(String videoId,int what) {
        if(TextUtils.isEmpty(videoId)){
            return;
        }
        if(!apmVideoIds.contains(videoId)){
            if(DebugLog.isDebug()){DebugLog.debug("SvCCPlayDelegateV2","SvApmManager handleEndApm invalid video: " + videoId);}
            return ;
        }
        apmVideoIds.remove(videoId);
        Integer bufCountObj = bufCounts.remove(videoId);
        Integer bufDurationObj = bufTotalDurations.remove(videoId);
        int bufCount = bufCountObj == null ? 0 : bufCountObj;
        int bufDuration = bufDurationObj == null ? 0 : bufDurationObj;
        bufCount=bufCount<0?0:bufCount;
        bufDuration=bufDuration<0?0:bufDuration;
        if(!userVisibleHint){//如果已不可见了,不打点
            return ;
        }
        SvApmManager.getInstance().endPlay(videoId,what,bufCount, bufDuration);
        if(DebugLog.isDebug()){DebugLog.debug("SvCCPlayDelegateV2","SvApmManager handleEndApm: "+videoId+",bufCount="+bufCount+",bufDurTime="+bufDuration);}
    }

    /**
     * Builds and reports the play record for segment mSynPtsIndex from the real play time in
     * curPlayView. The main list's theme id is copied onto the segment first. If the record has no
     * finish reason, one is chosen from actionEvent: 1 and 4 are segment or song switches, 2 is
     * pause, 3 is finish and 5 is going to background.
     */
    private void statisticsPlayRecord(boolean switchSong, int actionEvent, SvSourceInfo curPlayView, int mSynPtsIndex) {
        if (ccVideo == null || curPlayView == null) {
            return;
        }
        SvPlayRecordReporter recorder = SvPlayRecordReporter.getInstance();
        long videoRealPlayTimeMs = curPlayView.getVideoRealPlayTimeMs();
        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "statisticsPlayRecord curPlayIndex: " + mSynPtsIndex + ",videoRealPlayTime=" + videoRealPlayTimeMs + ",action=" + actionEvent+",dura="+curPlayView.mDurationS+",info="+curPlayView.toString() + toString());}
        SvCCSegmentVideoInfo segmentVideoInfo = ccVideo.getSegVideoInfo(mSynPtsIndex);
        if (segmentVideoInfo == null) {
            return;
        }
        if(ccVideo.isSegVideoInfoValid(mSynPtsIndex)){
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "statisticsPlayRecord url: " +segmentVideoInfo.getCurPlayVideoInfo().backup_url);}
        }
        // 主列表的id塞到这里去统计
        segmentVideoInfo.mThemeId = ccVideo.mThemeId;
        SVPlayRecordEntity record = recorder.buildPlayRecord(switchSong,
                segmentVideoInfo, videoRealPlayTimeMs);
        if (record == null) {
            return;
        }
        if (TextUtils.isEmpty(record.fs)) {
            switch (actionEvent) {
                case 1:
                case 4:
                    if (switchSong) {
                        record.fs = "被终止(切换歌曲)";
                    } else {
                        record.fs = "被终止(切换片段)";
                    }
                    break;
                case 2:
                    record.fs = getString(PlaybackServiceUtil.isPlaying() ? R.string.crt : R.string.crs);
                    break;
                case 3:
                case 5:
                    if (actionEvent == 3) {
                        record.fs = getString(R.string.cru);
                    } else {
                        record.fs = "被终止(进入后台)";
                    }
                    // For finish and background, the source's play time is reset after the record
                    // is built, so that time is not reported again.
                    curPlayView.resetPlayTime();
                    break;
            }
        }
        recorder.reportPlayRecord(record);
        if (funcController != null) {
            funcController.saveRecord(switchSong, actionEvent, record);
        }
    }


    /**
     * Action 5: play ended by going to the background, reported for pendingIndex.
     */
    public void reportPlayAborted() {
        if (playController != null) {
            reportPlayAction(false, 5, playController.getSourceInfo(pendingIndex));
        }
    }

    /**
     * Action 1, for pendingIndex; switchSong picks the song-switch reason over the segment-switch
     * one.
     */
    public void reportPlayStarted(boolean switchSong) {
        if (playController != null) {
            reportPlayAction(switchSong, 1, playController.getSourceInfo(pendingIndex));
        }
    }

    /**
     * Action 2: the finish reason depends on whether the playback service is still playing.
     */
    public void reportPlayPaused() {
        if (playController != null) {
            reportPlayAction(false, 2, playController.getSourceInfo(pendingIndex));
        }
    }

    /**
     * Action 3: reports the finished segment and closes its APM measurement with what 0.
     */
    public void reportPlayFinished() {
        if (playController != null) {
            reportPlayAction(false, 3, playController.getSourceInfo(pendingIndex));
            handleEndApm(getVideoId(pendingIndex),0);
        }
    }

    /**
     * The index is read from pendingIndex when this runs, not taken from curPlayView.
     */
    private void reportPlayAction(boolean switchSong, int actionEvent, SvSourceInfo curPlayView) {
        if (curPlayView == null) {
            return;
        }
        int curIndex = pendingIndex;
        statisticsPlayRecord(switchSong, actionEvent, curPlayView, curIndex);
    }

    @Override
    public void onAction() {
        if (playController != null) {
            checkNetAndPlay(pendingIndex, false);
        }
    }

    /**
     * Returns "" when there is no ccVideo, segment or current play info.
     */
    public String getVideoUrl(int listIndex) {
        String url = "";
        if (ccVideo != null) {
            SvCCSegmentVideoInfo segmentVideoInfo = ccVideo.getSegVideoInfo(listIndex);
            if(segmentVideoInfo!=null&&segmentVideoInfo.getCurPlayVideoInfo()!=null){
              url=segmentVideoInfo.getCurPlayVideoInfo().url;
            }
        }
        return url;
    }

    /**
     * Returns "" when there is no ccVideo or segment; the local is named url but holds the video
     * id.
     */
    public String getVideoId(int listIndex) {
        String url = "";
        if (ccVideo != null) {
            SvCCSegmentVideoInfo segmentVideoInfo = ccVideo.getSegVideoInfo(listIndex);
            if(segmentVideoInfo!=null){
                url=segmentVideoInfo.getVideo_id();
            }
        }
        return url;
    }

    private void showLoading(boolean showLoading) {
        uploadLoadViewState(showLoading, -1);
    }

    private boolean isFuncReady() {
        return funcController != null && funcController.isPlaying();
    }

    /**
     * Only the visible page with a funcController reports. A request to show loading becomes false
     * when the playback service is not playing. curState is -1 from showLoading, 3 for a buffering
     * stall and 4 for a play error.
     */
    private void uploadLoadViewState(boolean showLoading, int curState) {
        if (funcController != null&&userVisibleHint) {
            if (showLoading) {
                showLoading = PlaybackServiceUtil.isPlaying();
            }
            if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "uploadLoadViewState showLoading = " + showLoading + ",errorType=" + curState + toString());}
            funcController.onPlayResult(showLoading, curState);
        }
    }


    /**
     * Drops all buffering and first-frame APM state for every video on this page, so older counts
     * are never reported.
     */
    private void clearPlayStates() {
        bufStartTimes.clear();
        bufCounts.clear();
        bufTotalDurations.clear();
        bufStartFlags.clear();
        apmVideoIds.clear();
    }

    /**
     * Shows the cover at once instead of through the handler, and removes any pending delayed hide
     * so it cannot hide the cover afterwards.
     */
    public void showCover() {
        if(!viewBound||uiHandler==null||coverContainer==null){
            return;
        }

        if(DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "showCover = " + fragmentIndex);}

        uiHandler.removeMessages(11107);
        coverContainer.setVisibility(View.VISIBLE);
    }

    public boolean isSegmentPlayable() {
        return playerListener!= null && playerListener.isPlaying();
    }


    /**
     * Player callback handed to playController in openPlay. It maps player events to this page's
     * cover, loading, network, statistics and APM handling.
     */
    private PlayCallbackWrapper playerListener = new PlayCallbackWrapper() {
        // Time of the first surface update seen while the cover is visible; -1 means none is
        // recorded.
        long lastUpdateMs = -1L;

        @Override
        public long getCurrentPositionMs() {
            return PlaybackServiceUtil.getCurrentPosition();
        }

        @Override
        public int getDefaultIndex() {
            return fragmentIndex;
        }

        @Override
        public boolean isPlaying() {
            // Segment playback is allowed only if the page is visible, not paused, the main
            // service is playing and the player fragment is active.
            return userVisibleHint && !paused && PlaybackServiceUtil.isPlaying() && canPlayInDomain();
        }


        @Override
        public void onSurfaceUpdate() {
            super.onSurfaceUpdate();
            // While the cover is visible, the first surface update only records its time and
            // returns before the loading UI is touched. Example: first update at 1000 ms returns;
            // the next at 1150 ms (150 ms later) goes on; one at 1400 ms (over 200 ms) clears the
            // time and goes on.
            if (coverContainer.getVisibility() == View.VISIBLE&&userVisibleHint) {
                if (lastUpdateMs < 0L) {
                    lastUpdateMs = SystemClock.elapsedRealtime();
                    return;
                } else {
                    boolean surfaceTimeout=(int) Math.abs(SystemClock.elapsedRealtime() - lastUpdateMs) > 200;
                    if (surfaceTimeout) {
                        lastUpdateMs = -1L;
                    }
                }
            }
            if (userVisibleHint&&isFuncReady()) {
                showLoading(false);
            }
            if (DebugLog.isDebug()&&userVisibleHint) {DebugLog.debug("SvCCPlayDelegateV2", "onSurfaceUpdate: " + SvCCPlayDelegateV2.this.toString());}
        }

        @Override
        public void onSurfaceDestory() {
            super.onSurfaceDestory();
            // For the visible page, the current segment's cover is shown and the surface is marked
            // destroyed before stopPlay. playNow and openPlay then refuse to start until
            // onSurfaceAvailable.
            if (userVisibleHint&&ccVideo != null) {
                updateVideoCover(ccVideo.getPlayCover(  pendingIndex));
                updateCoverImgState(true);
                surfaceDestroyed=true;
                stopPlay();
            }
            if (DebugLog.isDebug()&&userVisibleHint) {DebugLog.debug("SvCCPlayDelegateV2", "onSurfaceDestory: " + SvCCPlayDelegateV2.this.toString());}
        }

        @Override
        public void onSurfaceAvailable() {
            super.onSurfaceAvailable();
            surfaceDestroyed=false;
        }

        @Override
        public void onSegmentChanged(SvSourceInfo oldStatisticsSourceInfo,
                                     SvSourceInfo sourceInfo, int oldIndex, int newIndex) {
            super.onSegmentChanged(oldStatisticsSourceInfo, sourceInfo, oldIndex, newIndex);
            // Listeners hear of every segment change, but only the visible page closes the old
            // segment's APM measurement. It also reports a segment-switch record (action 4) for
            // the old segment and asks for live info on the new one.
            notifySegChange(oldIndex, newIndex);
            if (!userVisibleHint) {
                return;
            }
            if (DebugLog.isDebug()) {DebugLog.debug("SvCCPlayDelegateV2", "handleSegIndexChange: oldSegmentIndex=" + oldIndex + ",newSegmentIndex=" + newIndex + toString());}
            if (oldIndex >= 0 && oldIndex != newIndex) {
                if(DebugLog.isDebug()&&ccVideo != null){
                    if(ccVideo.isSegVideoInfoValid(oldIndex)){
                        if (DebugLog.isDebug()) {DebugLog.debug("SvCCPlayDelegateV2", "oldSegmentIndex data=: "+ccVideo.getSegVideoInfo(oldIndex).getCurPlayVideoInfo().backup_url);}
                    }
                }
                handleEndApm(getVideoId(oldIndex),0);
                statisticsPlayRecord(false, 4, oldStatisticsSourceInfo, oldIndex);
                fetchLiveStatus(newIndex,false);
            }
        }

        @Override
        public void onPrepared(IVideoPlayer player) {
            super.onPrepared(player);
        }

        @Override
        public void onLoadSuccess(SourceInfo sourceInfo) {
            super.onLoadSuccess(sourceInfo);
            // The load measurement ends only for the source that is the current pendingIndex, not
            // for other sources that finish loading.
            if (sourceInfo != null && ccVideo != null && playController != null && sourceInfo.index == pendingIndex) {
                LoadApmUtil.endLoad(true, 3, null, ccVideo.mixId, ccVideo.mThemeId);
            }
        }

        @Override
        public boolean onError(IVideoPlayer player, SourceInfo sourceInfo, int code, int subCode) {
            if (DebugLog.isDebug() && playController != null) {DebugLog.log("SvCCPlayDelegateV2", "onError mSynPtsIndex= " + pendingIndex + ",dstSourceIndex=" + playController.getSyncIndex() + ",what=" + code + ",extra=" + subCode);}
            if (ccVideo != null && sourceInfo!=null&&sourceInfo instanceof SvSourceInfo ) {
                // A failure is final when the source cannot retry or the code is 1. Only then are
                // load failure, error events, the error loading state 4 and the end of the
                // first-frame measurement reported. The superclass handles every error either way.
                boolean canRetry = ((SvSourceInfo) sourceInfo).canRetry()&&!(code==1);//不可重试或者code为1
                if (!canRetry) {
                    LoadApmUtil.endLoad(false, 3, new ApmRecord("E3", "2", 1), ccVideo.mixId, ccVideo.mThemeId);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "5", "");
                    StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_ERROR).setSvar1("5"));
                    uploadLoadViewState(true, 4);
                    handleEndApm(getVideoId(sourceInfo.index),code);
                }
            }
            return super.onError(player, sourceInfo, code, subCode);
        }

        @Override
        public void onBufferingStart(IVideoPlayer player, SourceInfo sourceInfo,
                                     int mainCode, int subCode) {
            super.onBufferingStart(player, sourceInfo, mainCode, subCode);
            // Stalls are counted only for the current segment's source.
            if (ccVideo != null&&sourceInfo!=null&&sourceInfo.index==pendingIndex) {
               handleBufStartApm(getVideoId(sourceInfo.index),mainCode,subCode);
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer player, SourceInfo sourceInfo,
                                   int what) {
            super.onBufferingEnd(player, sourceInfo, what);
            // Any source may end a stall; handleBufEndApm ignores ids without an open stall.
            if (ccVideo != null&&sourceInfo!=null) {
                handleBufEndApm(getVideoId(sourceInfo.index));
            }
        }

        @Override
        public boolean beforePrepare(int segIndex, boolean isPreCreate) {
            boolean isValid = ccVideo != null && ccVideo.isSegVideoInfoValid(segIndex);
            if (DebugLog.isDebug() && ccVideo != null&&userVisibleHint) {DebugLog.debug("SvCCPlayDelegateV2", "beforePrepare " + ",segmentIndex=" + segIndex + ",isPreCreate" + isPreCreate + ",isValid=" + isValid + ",mIsUserVisibleHint=" + userVisibleHint+ ",onSurfaceDestroy="+surfaceDestroyed+ ",oldUrl="+getVideoUrl(segIndex)+SvCCPlayDelegateV2.this.toString());}
            if(userVisibleHint){
                if(isValid){
                    checkNetAndPlay(segIndex, isPreCreate);
                    fetchLiveStatus(segIndex, isPreCreate);
                }
                SubscriptionUtils.unsubscribe(fetchSubscription);
                if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "FetchMoreData: start ,segmentIndex=" + segIndex + ",isPreCreate=" + isPreCreate);}
                fetchSubscription = fetchRelatedData(segIndex).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {//不论有效无效都拿一拿
                    @Override
                    public void call(Integer resultIndex) {
                        if(playController != null){
                            playController.onSourceInfoChanged();
                        }
                        if (ccVideo.isSegVideoInfoValid(resultIndex)&&!isValid) {
                            checkNetAndPlay(segIndex, isPreCreate);
                            fetchLiveStatus(segIndex,isPreCreate);
                        }
                        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "FetchMoreData: end,isValid=" + isValid + ",index=" + resultIndex + ",segInvalid=" + ccVideo.isSegVideoInfoValid(resultIndex.intValue()) + ",segmentIndex=" + segIndex + ",isPreCreate=" + isPreCreate);}
                    }
                }, new SimpleErrorAction(){
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        if (DebugLog.isDebug()) {DebugLog.log("SvCCPlayDelegateV2", "beforePrepare SimpleErrorAction: " + throwable.toString() + SvCCPlayDelegateV2.this.toString());}
                    }
                });
            }
            return false;
        }

        @Override
        public void onBeforeStartPlay(SvSourceInfo svSourceInfo, boolean fromSeek) {
            if(DebugLog.isDebug()){DebugLog.log("SvCCPlayDelegateV2","onBeforeStartPlay: fromSeek="+fromSeek+",curPlayView = "+svSourceInfo);}
            if(svSourceInfo!=null){
                String videoId = getVideoId(svSourceInfo.index);
                if(!TextUtils.isEmpty(videoId)){
                    startFirstFrameApm(videoId,svSourceInfo.isPreCreate,fromSeek);
                }
                if (beforeStartPlayListener != null) {
                    beforeStartPlayListener.onBeforeStartPlay();
                }
            }
            super.onBeforeStartPlay(svSourceInfo,fromSeek);
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer player, SourceInfo sourceInfo) {
            // The first frame hides the cover after the 100 ms delay, hides loading and resets the
            // buffering counters for that video.
            if (sourceInfo != null) {
                updateCoverImgState(false);
                showLoading(false);
                handleFirstFrameRender(getVideoId(sourceInfo.index),sourceInfo.index);
            }
            super.onFirstFrameRender(player, sourceInfo);
        }

        @Override
        public void onCompletion(IVideoPlayer player, SourceInfo sourceInfo) {
            super.onCompletion(player, sourceInfo);
        }
    };

    /**
     * A listener set while the segment is already playable is called at once, since the start
     * event has already passed.
     */
    public void setBeforeStartPlayListener(BeforeStartPlayListener startPlayListener) {
        this.beforeStartPlayListener = startPlayListener;
        DebugLog.log("SvCCVideoVerticalPagerAdapter", "SvCCVideoPlayDelegate "+this+" setBeforeStartPlayListener listener = " + startPlayListener);
        if (isSegmentPlayable() && startPlayListener != null) {
            startPlayListener.onBeforeStartPlay();
        }
    }

    /**
     * Callback run just before a segment source starts playing, or at once on registration if a
     * segment is already playable.
     */
    public interface BeforeStartPlayListener{
        void onBeforeStartPlay();
    }
}
