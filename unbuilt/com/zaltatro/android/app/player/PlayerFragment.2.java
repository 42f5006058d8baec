package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.common.comment.helper.CommentPageLauncher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.player.comment.CommentPageCallback;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.PlaybackCommand;
import com.zaltatro.android.app.player.domain.func.event.PlaybackStateCommand;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.menu.font.event.FontResultEvent;
import com.zaltatro.android.app.player.domain.menu.font.entity.FontSize;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.MvModeExitEvent;
import com.zaltatro.android.app.player.event.PlayerFinishEvent;
import com.zaltatro.android.app.player.event.SendBroadcastEvent;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.rightpage.fragment.PlayerPageSettingFragment;
import com.zaltatro.android.app.player.runmode.map.MapViewActivity;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.widget.EqualizerWidget;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCache;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.lifecycle.event.FragmentEvent;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.notification.listener.PlaybackEventDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import de.greenrobot.event.EventBus;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 135191141)
@FragmentConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerFragmentCallback,
        ListenPromptBarDelegate.PageResumeListener, PageCallback,
        RadioSongLoader.RadioSongLoadListener {
    /**
     * Static, so one controller is shared by all instances until it is cleared in the finish path.
     */
    public static CommentPageCallback commentController;
    public static boolean debugEnabled;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup contentContainer;
    private DoubleClickView doubleClickView;
    private PlayerPercentRelativeLayout percentLayout;
    private AndroidWorkHandler playerHandler;
    private PlayerMessageHandler handler;
    private LyricSelectView lyricSelectView;
    private PlayerPresenter playerPresenter;
    private View contentView2;
    /**
     * These two flags record which effects were switched off on entering MV mode.
     */
    boolean isSimilarSongShown;
    boolean isTabSwitching;
    /**
     * Speed and pitch pair saved on entering MV mode; null when nothing is waiting to be restored.
     */
    int[] intBuffer;
    private EqualizerWidget equalizerWidget;
    /**
     * Volatile, because it may be written off the main thread while the follow action reads it.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;
    private FontListPresenter fontManager;
    public CtrlFuncView ctrlFuncView;
    private FontDownloader fontPresenter;
    public PlayerImageLayout imageLayout;
    private PlayerFloatAdLayout floatAdLayout;
    private boolean blurPending2;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    public boolean isActive = false;
    private boolean isLayoutReady = false;
    private int themeColor = 0;
    private int lastSelectedIndex = -1;
    private String currentHash = null;
    private String currentPath = null;
    private boolean hasPendingSync = false;
    private boolean isAnimationEnabled = true;
    private int fromSource = 1;
    private int authorTabMode = 1;
    private String lastPlayMode = "";
    private boolean isFinishRequested = false;
    private boolean isFirstLoad2 = false;
    private PlaybackEventDispatcher.Listener playbackListener = new PlaybackEventDispatcher.Listener() {};
    private boolean isLyricSwitching = false;

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getMusicTabLayout().getLyricViewDelegate().updateLyricPosition(position);
        }
    }

    public RightPageLayout getRightPageLayout() {
        // Null until the swipe tab layout has been set.
        return (swipeTabLayout == null) ? null : swipeTabLayout.getRecommendPageLayout();
    }

    @Override
    public void onPlayModeChange(String playMode) {
        // playMode must not be null; a string switch on null throws. Modes other than these three
        // change nothing.
        switch (playMode) {
            case "Normal":
            case "Radio":
                // Clearing the cached hash and path means the next song is not compared against
                // the old one.
                currentHash = null;
                currentPath = null;
                getMusicTabLayout().getLyricViewDelegate().setLyricEnabled(false);
                break;
            case "KuqunMode":
                PlayerUtils.setViewsVisible(PlayerSettings.blurLevel == 2, new View[0]);
                getMusicTabLayout().getLyricViewDelegate().setLyricEnabled(true);
                updateViewVisibility();
                break;
        }
    }

    public void runOnUi(Runnable runnable) {
        // getActivity() returns null when the fragment is detached, so callers must run this only
        // while attached.
        getActivity().runOnUiThread(runnable);
    }

    public void clearLoadingState() {
        // The flag makes repeat calls no-ops until openSongComments sets it again.
        if (isAnimationEnabled) {
            isAnimationEnabled = false;
            playerHandler.removeMessages(64);
            dismissProgressDialog();
        }
    }

    private void startShortVideo(int from, final int count, String from_part) {
        // Does nothing unless isTablet() returns true, and nothing more if no track is loaded.
        if (!isTablet()) return;

        if (DebugLog.isDebug) {
            DebugLog.log("player-log", "startSongShortVideo:" + count);
        }
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) return;

        final long startTime = System.currentTimeMillis();
        // observeOn always hands the result to the main thread later, so the statistics below are
        // sent before this callback navigates. Errors are only printed; no page opens.
        createAvatarObservable(wrapper).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatarAlbumEntity>() {
            @Override
            public void call(AvatarAlbumEntity entity) {
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "endTime1:" + (System.currentTimeMillis() - startTime));
                }
                // A null avatar result still opens the page, with an empty image URL passed to
                // buildImageUrl.
                String imageUrl = entity == null ? "" : entity.getImageUrl();
                String singerAlbumUrl = SystemUtils.buildImageUrl(getContext(), imageUrl, 2, false);

                String displayName = wrapper.getDisplayName();
                String hashValue = wrapper.getHashValue();
                String displayName_1 = wrapper.getSongName();
                String singer = wrapper.getSingerName();
                long audioId = wrapper.getAudioId();
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "singerAlbumUrl:" + singerAlbumUrl + "displayName:" + displayName
                            + "hashValue:" + hashValue + "audioId:");
                }
                boolean isCardPlayOpen = ConfigManager.getInstance().getBoolean(AppConstants.AD);
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "isCardPlayOpen:" + isCardPlayOpen);
                }
                LiveListNavigator.openMusicCollectionWithVid(PlayerFragment.this, "", audioId
                        , displayName, singer
                        , hashValue, displayName_1
                        , singerAlbumUrl
                        , 1, from_part);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        if (from == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_MUSIC_VIDEO_ENTRY)
                    .setSvar1(count > 0 ? "1" : "2"));
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), //监控跳转到视频页面来源
                    "fx_ting_play_page_music_entry_click", null,
                    "" + PlaybackServiceUtil.getCurrentHashValue()
                    , "" + count//关于音乐视频的数量
            );
        } else {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MORE_RELATED_VIDEOS)
                    .setSvar1("更多相关视频"));
        }
    }

    /**
     * 打开评论页
     */
    private void openSongComments(Object fromObj) {
        String fromTag = null;

        // Only a String argument is used as the tag. Anything else, or an empty string, falls back
        // to the default tag.
        if (fromObj != null && fromObj instanceof String) {
            fromTag = (String) fromObj;
        }

        if (TextUtils.isEmpty(fromTag)) {
            fromTag = "播放页";
        }
        KGMusicWrapper music = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (music == null) {
            return;
        }
        String hashValue = music.getHashValue();
        String displayName = music.getDisplayName();
        long audioId = music.getAudioId();
        KGMusic tempMusic = music.getKGMusic();
        // With no KGMusic on the wrapper, a new one is built from the tag. Either way its fields
        // are then set from the wrapper.
        if (tempMusic == null) {
            tempMusic = new KGMusic(fromTag);
        }
        tempMusic.setHashValue(hashValue);
        tempMusic.setDisplayName(displayName);
        tempMusic.setAudioId(audioId);
        tempMusic.setMixId(music.getMixId());

        // Checked after tempMusic is filled; an empty hash shows a toast and opens nothing.
        if (TextUtils.isEmpty(hashValue)) {
            showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            return;
        }
        if (!isTablet()) return;
        // A hash not in the local cache goes through message 5, with the page source as arg1.
        // Removing earlier 5s means only the latest request is handled.
        if (!LocalMusicCache.getInstance().contains(hashValue)) {
            // The flag and the delayed 64 pair with clearLoadingState. It clears the flag, drops a
            // pending 64 and dismisses the progress dialog. If it runs within 1000 ms, message 64
            // never fires.
            isAnimationEnabled = true;
            handler.removeMessages(5);
            int pageSource = CommentPageLauncher.parsePageSource(fromTag);
            handler.obtainMessage(5, pageSource, 0, tempMusic).sendToTarget();
            playerHandler.removeMessages(64);
            playerHandler.sendEmptyMessageDelayed(64, 1000);
        } else {
            Bundle args = new Bundle();
            // The share trace is attached and reported only when the track has a global collection
            // id.
            if (!TextUtils.isEmpty(music.getGlobalCollectionId())) {
                ExtendTrace share = new ExtendTrace();
                share.setSource(music.getSource());
                share.setType(4);
                share.setSubType(2);
                String globalCollectionId = music.getGlobalCollectionId();
                share.setGlobalCollectionId(globalCollectionId);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.COMMENT_GLOBAL_COLLECTION)
                        .setSvar1(share.getSvar1())
                        .setSn(displayName)
                        .setSh(hashValue)
                        .setFo(share.getFo())
                        .setFt(share.getFt())
                        .setGlobalCollectionId(globalCollectionId));
                args.putParcelable("extend_trace", share);
            }
            CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", this, hashValue, null, displayName, 3,
                    AvatarIpcFacade.getAvatarUrl(), fromTag, tempMusic, args);
        }
    }

    private void initViews() {

        percentLayout = (PlayerPercentRelativeLayout) $(R.id.cng);
        contentView2 = getMusicTabLayout().getPlayerFloatingButtonLayout().getRightContainer();
        contentContainer = (ViewGroup) $(R.id.co6);


        lyricSelectView = getMusicTabLayout().getPlayerFloatingButtonLayout().getLyricSelectView();

        lyricFailLayout = (LyricFailLayout) $(R.id.cpw);
        floatAdLayout = (PlayerFloatAdLayout) $(R.id.lgh);

        ctrlFuncView = (CtrlFuncView) $(R.id.cou);
        // Must follow the lookup of ctrlFuncView, since it reads and rewrites that view's layout
        // params.
        adjustCtrlFuncLayout();
        ctrlFuncView.setPlayerFragment(this);

        doubleClickView = (DoubleClickView) $(R.id.cpe);
        addIgnoredView(ctrlFuncView);

        imageLayout = (PlayerImageLayout) $(R.id.cnt);
    }

    /**
     * 根据屏幕大小调整控制按键高度以及和底部的距离
     */
    private void adjustCtrlFuncLayout() {
        // Assumes ctrlFuncView sits in a PercentRelativeLayout; any other parent makes this cast
        // throw.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) ctrlFuncView.getLayoutParams();
        float heightPercent = 0;
        float bottomPercent = 0;
        // Level 0 and 1 have their own fractions; any other level uses the third pair. With base
        // and pbase of 1, a fraction of 50% reads as 0.5.
        switch (PlayerSettings.getDensityLevel()) {
            case 0:
                heightPercent = getResources().getFraction(R.fraction.as, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.av, 1, 1);
                break;
            case 1:
                heightPercent = getResources().getFraction(R.fraction.at, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.aw, 1, 1);
                break;
            default:
                heightPercent = getResources().getFraction(R.fraction.au, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.ax, 1, 1);
                break;
        }
        params.getPercentLayoutInfo().heightPercent = heightPercent;
        params.getPercentLayoutInfo().bottomMarginPercent = bottomPercent;

        // The percent info is changed in place, and setting the params again makes the view lay
        // out with the new values.
        ctrlFuncView.setLayoutParams(params);
        ctrlFuncView.onLayoutChanged();
    }

    public int getPageIndex() {
        return themeColor;
    }

    public ViewStub getFirstViewStub() {
        return (ViewStub) $(R.id.cp_);
    }

    public ViewStub getSecondViewStub() {
        return (ViewStub) $(R.id.cow);
    }

    public ViewStub getThirdViewStub() {
        return (ViewStub) $(R.id.cpa);
    }

    public ViewStub getFourthViewStub() {
        return (ViewStub) $(R.id.lgs);
    }

    public ViewStub getFifthViewStub() {
        return (ViewStub) $(R.id.lgr);
    }

    public ViewStub getSixthViewStub() {
        return (ViewStub) $(R.id.coz);
    }

    public ViewStub getSeventhViewStub() {
        return (ViewStub) $(R.id.lgt);
    }

    public void registerIgnoredView(View mIgoredView) {
        // Fails fast on null before the view is registered.
        AppUtils.assertNotNull(mIgoredView);
        addIgnoredView(mIgoredView);
    }

    public void unregisterIgnoredView(View mIgoredView) {
        AppUtils.assertNotNull(mIgoredView);
        removeIgnoredView(mIgoredView);
    }

    public void addPercentChildView(View mPercentChildView) {
        AppUtils.assertNotNull(mPercentChildView);
        percentLayout.addPercentChild(mPercentChildView);
    }

    /**
     * EventBus calls this on a background thread when the post comes from the main thread, which
     * keeps the broadcast off the UI thread.
     */
    public void onEventBackgroundThread(SendBroadcastEvent event) {
        BroadcastHelper.sendBroadcast(event.payload);
    }

    /**
     * EventBus calls this on the posting thread, so UI work in the cases below either goes through
     * runOnUi or must be posted from the main thread.
     */
    public void onEvent(PlaybackCommand event) {
        switch (event.action) {
            case 1:
                // Set before either branch so later code can tell a finish has been requested.
                isFinishRequested = true;
                if (authorTabMode == 1) {
                    runOnUi(new Runnable() {

                        @Override
                        public void run() {
                            // commentController is static and shared by all instances, so it is
                            // cleared after the call to notify it only once.
                            if (commentController != null) {
                                commentController.onPlayerFinish(PlayerFragment.this, false);
                                commentController = null;
                            }
                            finish();
                        }
                    });
                } else {
                    StackTaskStarter.getInstance().bringFloatTaskToFront(KGCommonApplication.getContext(), authorTabMode);
                }
                // This call runs in both branches, on the posting thread, before the posted
                // runnable runs.
                finish();
                break;
            case 2:
                onCommentButtonClick();
                break;
            /**
             * 关注/取关
             */
            case 3:
                // No list or an empty one shows a toast (only when isTablet() is true). More than
                // one author opens a chooser. Only exactly one author falls through to follow or
                // unfollow.
                if (authorFollowList == null || authorFollowList.size() != 1) {
                    if (authorFollowList != null && authorFollowList.size() > 1) {
                        showAuthorList(authorFollowList, 1);
                    } else {
                        if (isTablet()) {
                            showToastText("找不到该歌手");
                        }
                    }
                    return;
                }
                if (authorFollowList.get(0) == null) return;
                //判断是否需要登录
                if (UserPrefs.hasValidUser()) {
                    handleAuthorFollow();
                } else {
                    // Every outcome clears the callback so it fires only once. The follow goes
                    // ahead after either a login or a registration.
                    DailyBillsManager.getInstance().setLoginCallback(new DailyBillsManager.DailyBillsCallback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity frameworkActivity) {
                            DailyBillsManager.getInstance().clearLoginCallback();
                            handleAuthorFollow();
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
                            DailyBillsManager.getInstance().clearLoginCallback();
                            handleAuthorFollow();
                        }

                        @Override
                        public void onLoginCancel(FrameworkActivity frameworkActivity) {
                            DailyBillsManager.getInstance().clearLoginCallback();
                        }
                    });
                    KGSystemUtil.startLoginFragment(getContext(), true, "关注");
                }
                break;
            case 4:
                // The song check runs on the io scheduler. A null result means no equalizer:
                // exclusive songs, or logged-in users who cannot use sound effects. Guests skip
                // the second check.
                Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, KGSong>() {
                    @Override
                    public KGSong call(Object o) {
                        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
                        // 专属歌曲
                        if (kgSong != null && MusicFeeUtils.isExclusiveFlagSet(kgSong.getFeeFlags())) {
                            return null;
                        }
                        if (UserPrefs.hasValidUser() && !PlaybackServiceUtil.canUseSoundEffect()) {
                            return null;
                        }
                        return kgSong;
                    }
                }).compose(PlayerFragment.this.bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
                    @Override
                    public void call(KGSong kgSong) {
                        if (kgSong == null) return;
                        PlayerFragment.this.equalizerWidget = new EqualizerWidget(PlayerFragment.this.getActivity(), kgSong, PlayerFragment.this.getSourcePath());
                        PlayerFragment.this.equalizerWidget.show();
                    }
                });
                break;
            case 5:
                startFragment(PlayerPageSettingFragment.class, null);
                break;
            case 19:
                openSinger();
                break;
            case 20:
                // The offline dialog shows only when a network is present but EnvManager reports
                // offline. With no network at all, the map still opens.
                if (SystemUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
                    SystemUtils.showOfflineDialog(getContext());
                    break;
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_MAP_CLICK));
                Intent intent = new Intent(getActivity(), MapViewActivity.class);
                startActivity(intent);
                break;
            case 21:
                boolean isCurSongCountOne = true;
                // Only an Integer payload of 0 gives false. A missing or non-Integer payload keeps
                // true.
                if (event.payload != null && event.payload instanceof Integer) {
                    isCurSongCountOne = ((Integer) event.payload != 0);
                }
                openShortVideo(isCurSongCountOne, true);
                break;
        }
    }

    @Override
    public void finish() {
        // Each call posts a new PlayerFinishEvent after the base finish.
        super.finish();
        EventBus.getDefault().post(new PlayerFinishEvent());
    }

    public void onEvent(PlaybackStateCommand event) {
        switch (event.action) {
            case 6:
                // The payload must be a non-null Boolean; unboxing null throws.
                boolean mvMode = (Boolean) event.payload;
                if (mvMode) {
                    if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                        playerPresenter.getKuqunController().onMvStart();
                    }
                    // Each effect this code switches off is remembered in a flag, so leaving MV
                    // mode re-enables only what was turned off here.
                    if (PlaybackServiceUtil.isAudioEffectOn()) {
                        isSimilarSongShown = true;
                        PlaybackServiceUtil.setAudioEffectOn(false);
                    }
                    if (PlaybackServiceUtil.isSpatialEffectOn()) {
                        isTabSwitching = true;
                        PlaybackServiceUtil.setSpatialEffectOn(false);
                    }
                    // 屏蔽变速变调功能
                    final int[] pitch = PlaybackSpeedController.getInstance().getSpeedAndPitch();
                    // The pair is saved only when its two entries differ. Otherwise intBuffer
                    // stays as it was, but the reset below still runs.
                    if (pitch[0] != pitch[1]) {
                        intBuffer = pitch;
                    }
                    playerPresenter.setPitchEntryEnabled(false);
                    PlaybackSpeedController.getInstance().reset();
                    if (PlayStateHolder.BackgroundStyle.Run == PlayerSettings.getBackgroundStyle()) {
                        playerPresenter.setRunModeViewVisibility(View.GONE);
                    }
                } else {
                    if (swipeTabLayout.initParams()) {
                        if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                            playerPresenter.getKuqunController().onMvStop();
                        }
                        refreshPlayerViews(false, false, false);
                    }
                    swipeTabLayout.setSlidingEnabled(true);

                    playerPresenter.getFuncController().refresh();
                    onSwipeModeChanged(swipeTabLayout.initParams());
                    playerPresenter.setTitle(PlaybackServiceUtil.getDisplayName());
                    // Each flag is cleared before its effect is turned back on, so a second exit
                    // event restores nothing.
                    if (isSimilarSongShown) {
                        isSimilarSongShown = false;
                        PlaybackServiceUtil.setAudioEffectOn(true);
                    }
                    if (isTabSwitching) {
                        isTabSwitching = false;
                        PlaybackServiceUtil.setSpatialEffectOn(true);
                    }
                    EventBus.getDefault().post(new MvModeExitEvent());
                    // Restores the pair saved on entry, then clears it so it is applied once.
                    if (intBuffer != null) {
                        PlaybackSpeedController.getInstance().restore(intBuffer);
                        intBuffer = null;
                    }
                    if (PlayStateHolder.BackgroundStyle.Run == PlayerSettings.getBackgroundStyle()) {
                        playerPresenter.setRunModeViewVisibility(View.GONE);
                    }
                    DataCollector.getInstance().track(this);
                }
                break;
            case 2:
                if (DebugLog.isDebug) {
                    DebugLog.log("player_ShortVideoController", "onEvent EVENT_SYC_SV_PTS");
                }
                // Drops any pending 84 so only the latest position is handled. arg1 carries the
                // Integer payload (it must not be null), and arg2 carries the flag as 1 or 0.
                getMessageHandler().removeMessages(84);
                getMessageHandler().obtainMessage(84,
                        ((Integer) event.payload).intValue(), event.flag ? 1 : 0).sendToTarget();
        }
    }

    public void onEventMainThread(FontSize event) {
        fontManager.onFontSizeChanged(event.getSize());
    }

    public void onEventMainThread(FontResultEvent event) {
        switch (event.getStatus()) {
            case 2:
                if (isProgressDialogShowing())
                    dismissProgressDialog();
                try {
                    // Typeface.createFromFile throws on a missing or unreadable file. The catch
                    // falls back to the default typeface (null) on both lyric views.
                    Typeface typeface = Typeface.createFromFile(event.getPath());
                    getMusicTabLayout().getLyricViewDelegate().setLyricTypeface(typeface);
                    if (getShortVideoLyricView() != null) {
                        getShortVideoLyricView().setLyricFont(typeface);
                    }
                    getMusicTabLayout().getLyricViewDelegate().refreshLyric();
                    // Runs only after the new typeface has been applied and the lyrics redrawn.
                    fontManager.refreshFont(0, UserPrefs.getLyricFontSize());
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logException(e);
                    ToastUtils.show(getContext(), "字体加载失败，请尝试其他字体");
                    getMusicTabLayout().getLyricViewDelegate().setLyricTypeface(null);
                    if (getShortVideoLyricView() != null) {
                        getShortVideoLyricView().setLyricFont(null);
                    }
                }
                break;
            case 1:
                // Status 1 resets both lyric views to the default typeface before reporting the
                // failure. Other statuses are ignored.
                getMusicTabLayout().getLyricViewDelegate().setLyricTypeface(null);
                if (getShortVideoLyricView() != null) {
                    getShortVideoLyricView().setLyricFont(null);
                }
                getMusicTabLayout().getLyricViewDelegate().refreshLyric();
                onListFailed();
                break;
        }
    }

}
