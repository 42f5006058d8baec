package com.zaltatro.android.app.player;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.domain.func.FollowOperation;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerLikeButtonView;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.entity.BackgroundResult;
import com.zaltatro.android.app.player.event.ExposureTracker;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.MusicPackageLoader;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.util.FollowCacheHelper;
import com.zaltatro.android.app.player.util.PlayerStyle.BackgroundStyle;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.widget.AuthorFollowDialog;
import com.zaltatro.android.app.player.widget.EqTipsDialog;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.userCenter.FollowedSingerResult;
import com.zaltatro.common.apm.ApmConstants;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageListener;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceEntry;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.util.AvatarConfig;
import com.zaltatro.framework.avatar.util.AvatarIdResolver;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.cache.AuthorIdCache;
import com.zaltatro.framework.netmusic.bills.protocol.entity.FollowResult;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.apm.tracker.client.ApmIpcClient;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(135191141)
@FragmentConfig(0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView, FontListPresenter.FontListView, com.zaltatro.android.app.player.PlayerViewProvider, PlayerPageCallback, MusicPackageLoader.PageResumeListener,
        PageListener, RadioSongLoader.RadioSongLoadListener {
    /**
     * Gates onEvent and handleFavRaise. While false, both do nothing.
     */
    public static boolean debugEnabled = false;

    private PlayerRefHandler playerHandler;
    private PlayerContract playerPresenter;
    private volatile boolean isDestroying = false;

    public PlayerImageLayout imageLayout;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;

    public CtrlFuncView ctrlFuncView;
    private AuthorFollowDialog authorFollowAdapter;
    private LyricFailLayout lyricFailLayout;
    private EqTipsDialog equalizerWidget;

    private boolean isBlurBackground = false;
    private Subscription blurSubscription;
    private volatile List<AuthorFollowEntity> authorFollowList;

    /**
     * Compared with currentPath to decide foundCover after each blur.
     */
    private String currentHash = null;
    private String currentPath = null;
    private boolean isPageHidden = false;
    private boolean blurPending = false;
    private Bitmap backgroundBitmap = null;
    private int currentPageIndex = 1;
    private boolean hasAppliedStyle = false;
    private boolean isAuthorPanelPending = false;


    /**
     * This returns the live list, not a copy. It is null while an author load is running or when
     * no track was playing.
     */
    public List<AuthorFollowEntity> getAuthorFollowList() {
        return authorFollowList;
    }

    private boolean blurPending2;

    /**
     * Any earlier blur subscription is cancelled first, so a newer request supersedes one still in
     * flight. Decoding, blurring and APM reporting all run on the computation scheduler.
     */
    private void processBlurBitmap(final boolean isDftSource, final int apmKey) {
        blurPending2 = false;
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }

        blurSubscription = Observable.just(new Pair<>(isDftSource, apmKey))
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Pair<Boolean, Integer>, Void>() {
                    public Void processBlurPair(Pair<Boolean, Integer> pair) {
                        boolean isDftSource = pair.first;
                        int apmKey = pair.second;
                        int[] screenSize = PlayerUtils.getCachedScreenSize(getContext());

                        Bitmap originBitmap = null;
                        boolean foundCover = true;
                        boolean hasSourceImage = true;
                        int apmFlags = 0;
                        DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->1:" + PlayerSettings.getCurrentStyle() + "//" + isDftSource);
                        if (isDftSource) {
                            if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Run) {
                                originBitmap = getMusicTabLayout().getRunReadyContainer() != null ? getMusicTabLayout().getRunReadyContainer().getRunModeBg() : null;
                            } else {
                                originBitmap = PlayerCoverBitmaps.loadCoverBitmapSafely(getContext());
                            }
                            hasSourceImage = originBitmap != null;
                        } else {
                            if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Run) {
                                originBitmap = getMusicTabLayout().getRunReadyContainer() != null ? getMusicTabLayout().getRunReadyContainer().getRunModeBg() : null;
                            } else {
                                originBitmap = PlayerUtils.decodeSampledBitmapFromFile(currentPath, screenSize, false);
                                DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->2:" + PlayerSettings.getCurrentStyle() + "//decodeSampledBitmapFromFile:" + originBitmap);
                            }
                            if (originBitmap != null) {
                                apmFlags |= 1;
                            }
                        }

                        // Both flags need isDftSource and are mutually exclusive. With a
                        // non-default source both stay false, so the decoded image is always used
                        // as is.
                        boolean refreshStyle = isDftSource && PlayerSettings.refreshStyle();
                        boolean isUseDefaultColor = false;
                        if (isDftSource && !PlayerSettings.refreshStyle()) {
                            isUseDefaultColor = true;
                        }


                        // backgroundBitmap is replaced only by a usable bitmap. Otherwise the
                        // previous one stays and is blurred again below, or null if none was ever
                        // set.
                        if (originBitmap != null && !originBitmap.isRecycled()) {
                            backgroundBitmap = refreshStyle ? PlayerSettings.getPlayerDefaultBitmap() : originBitmap;
                            blurPending = true;
                            isBlurBackground = isUseDefaultColor;
                        }
                        if (viewCreated) {
                            blurBackground(backgroundBitmap, isUseDefaultColor, false);
                        }

                        if (DebugLog.enabled) {
                            DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->call: isDftSource=" + isDftSource
                                    + " isUseDefaultColor=" + isBlurBackground);
                            DebugLog.info("PlayerFragment", "currentFullPath=" + currentPath + " previousFullPath=" + currentHash
                                    + " isEqual" + (currentPath != null ? currentPath.equals(currentHash) : null));
                        }
                        // foundCover is false only when refreshStyle is off and currentPath equals
                        // currentHash, or currentPath is null while currentHash is set. For
                        // example, path "/a.jpg", hash "/a.jpg" and no refresh give false. Both
                        // empty, or a changed path, give true.
                        if (TextUtils.isEmpty(currentPath) && TextUtils.isEmpty(currentHash)) {
                            foundCover = true;
                        } else if (currentPath != null && !currentPath.equals(currentHash)) {
                            foundCover = true;
                        } else if (PlayerSettings.refreshStyle()) {
                            foundCover = true;
                        } else {
                            foundCover = false;
                        }
                        // The event carries originBitmap even when backgroundBitmap was swapped
                        // for the default bitmap, so listeners see the raw source.
                        PlayerEventBus.post(new PlayerEvent((short) 20, new BackgroundResult(originBitmap, foundCover)));

                        // An apmKey of 0 means no APM session, and nothing is reported.
                        // apmDataEnum stays null for every style except refreshStyle, FullScreen
                        // and SoClip.
                        if (apmKey != 0) {
                            ApmDataEnum apmDataEnum;
                            if (PlayerSettings.refreshStyle()) {
                                apmDataEnum = ApmDataEnum.APM_TING_ALUM_PHOTO;
                            } else if (PlayerSettings.getCurrentStyle() == BackgroundStyle.FullScreen ||
                                    PlayerSettings.getCurrentStyle() == BackgroundStyle.SoClip) {
                                apmDataEnum = ApmDataEnum.APM_TING_FULLSCREEN_PHOTO;
                            } else {
                                apmDataEnum = null;
                            }

                            if (!TextUtils.isEmpty(currentPath)) {// apm data for the avatar image
                                File tempFile = new LocalFile(currentPath);
                                ApmIpcClient.addKeyValue(apmKey, "format", String.valueOf(AvatarConfig.useNetworkAvatar() ?
                                        ApmConstants.APM_LOG_FOR_NETWORK_AVATAR : ApmConstants.APM_LOG_FOR_LOCATION_AVATAR));
                                // Size is reported in KiB by integer division, so 2,500 bytes
                                // gives "2".
                                ApmIpcClient.addKeyValue(apmKey, "ss", String.valueOf(tempFile.length() / 1024L));
                            }

                            // apmFlags bits: 1 means the path decoded, 2 means hasSourceImage, 4
                            // means a default source. hasSourceImage starts true and is only
                            // reassigned on the default branch, so a non-default source always
                            // sets bit 2. A default source with a cover gives 2|4 = 6, a decoded
                            // path gives 1|2 = 3, and a failed decode gives 2.
                            if (hasSourceImage) {
                                apmFlags |= 2;
                            }

                            if (isDftSource) {
                                apmFlags |= 4;
                            }

                            ApmIpcClient.endApmData(apmKey, System.currentTimeMillis(), 18, apmDataEnum
                                    , apmFlags);
                        }

                        if (DebugLog.enabled) {
                            DebugLog.info("vz-apm-PlayerFragment", "processBlurBmpAndApm,apmKey " + apmKey);
                        }
                        return null;
                    }

                    @Override
                    public Void call(Pair<Boolean, Integer> booleanIntegerPair) {
                        return processBlurPair(booleanIntegerPair);
                    }
                }).subscribe();
    }

    private boolean isAlbumPlaying() {
        return PlayerSettings.getCurrentStyle() == BackgroundStyle.Album;
    }

    public boolean isFirstLoad = false;
    private void resetViewPager() {
        swipeTabLayout.refreshTabs();
    }

    private void postRightPageState(boolean isEnabled, boolean hasError, boolean isLoading) {
        EventBus.getDefault().post(new RightPageLayout.RightPageEvent(
                RightPageLayout.RightPageEvent.ACTION_REFRESH_CARDS, isEnabled,
                hasError, isLoading));
    }

    private void dismissTipDialog() {
        if (equalizerWidget != null && equalizerWidget.isShowing()) {
            equalizerWidget.dismiss();
        }
    }
    private void fixToggleLike() {
        Pair<Boolean, String> needTogglePair = playerPresenter.getNeedTogglePair();
        if (DebugLog.enabled) {
            if (needTogglePair == null) {
                DebugLog.debug("PlayerFragment", "fixTogglelike: needTogglePair is null");
            } else {
                DebugLog.debug("PlayerFragment", "fixTogglelike: needTogglePair.first=" + needTogglePair.first
                        + " needTogglePair.second=" + needTogglePair.second
                        + " PlaybackServiceUtil.getCurrentHashvalue()=" + PlaybackServiceUtil.getCurrentHashvalue());
            }
        }

        // This acts only while the toggle flag is set and the pair's hash still matches the
        // playing track. A pending 71 is removed before a new one is posted 500 ms later, so
        // repeated calls collapse into one.
        if (needTogglePair != null && needTogglePair.first && needTogglePair.second.equals(PlaybackServiceUtil.getCurrentHashvalue())) {
            getPlayerRefHandler().removeMessages(71);
            Message msg = new Message();
            msg.what = 71;
            msg.obj = needTogglePair;
            if (DebugLog.enabled) {
                DebugLog.debug("PlayerFragment", "fixTogglelike: UI_DELETE_FAV");
            }
            getPlayerRefHandler().sendMessageDelayed(msg, 500L);
        }
    }


    public void onEvent(final ExposureTracker event) {

        if (event != null) {
            // Nothing happens unless debugEnabled is set, though a non-null event is still
            // required.
            if (!debugEnabled) {
                return;
            }

            EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 2).setCallBack(new BaseEventBusEvent.EventBusCallback() {
                @Override
                public void onResult(Object... result) {
                    if (result != null && result[0] instanceof Boolean) {
                        // Instruction 1 is queued again only when the like button's current state
                        // differs from the state in the event. A pending one is dropped first so
                        // only one stays queued.
                        if ((((Boolean) result[0]).booleanValue()) != event.isLiked) {//last favor state not equal to gei state
                            getInstructionHandler().removeInstructions(1);
                            getInstructionHandler().sendEmptyInstruction(1);
                        }
                    }
                }
            }));
        }
    }

    private void handleFavRaise(Intent intent, PlayerFragment playerFragment) {
        if (debugEnabled) {
            String source = IntentExtras.getString(intent, "fav_raise");
            // Pending instruction 1 is always cleared, but a new one is sent only when the source
            // is not this page.
            playerFragment.getInstructionHandler().removeInstructions(1);
            if (!"PlayerFragment".equals(source)) {
                Instruction indstruction = new Instruction();
                indstruction.type = 1;
                indstruction.flag = "PlayerFragment".equals(source) ? 1 : 0;
                playerFragment.getInstructionHandler().sendInstruction(indstruction);
            }
        }
    }

    /**
     * 重置作者关注
     */
    private void resetAuthorFollow(boolean isOnlyHide) {
        if (authorFollowAdapter != null && authorFollowAdapter.isShowing()) {
            authorFollowAdapter.dismiss();
        }
        // The list is cleared in place, so anyone holding the reference from getAuthorFollowList
        // sees it empty too. A hide alone leaves the entries.
        if (authorFollowList != null && isOnlyHide) {
            authorFollowList.clear();
        }
    }

    private class LyricTabListener implements com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout.PageOffsetListener {


        @Override
        public void onPositionChanged(int position) {
            // Keeps the lyric view's page index in step with the tab pager.
            getMusicTabLayout().getLyricViewDelegate().setPageIndex(position);
        }
    }

    private void markAuthorsUnfollowed() {
        // An empty or null list leaves the status unchanged. Null entries are skipped.
        if (authorFollowList != null && authorFollowList.size() > 0) {
            for (AuthorFollowEntity e : authorFollowList) {
                if (e == null) {
                    continue;
                }
                e.followed = false;
            }
            getAuthorFollowHelper().setCurrentStatus(2);
        }
    }

    // status: 0 unknown, 1 followed, 2 not followed
    private Pair<Integer, List<AuthorFollowEntity>> resolveFollowState(List<AuthorFollowEntity> list) {
        Pair<Integer, List<AuthorFollowEntity>> pair;

        if (DebugLog.enabled) {
            if (!com.zaltatro.common.utils.CollectionUtils.isEmpty(list)) {
                DebugLog.warn("PlayerFragment", "fetchSingerInfoAndSetFollowView return " + list.get(0).singerId);
                DebugLog.warn("PlayerFragment", "fetchSingerInfoAndSetFollowView return " + list.get(0).singerName);
            } else {
                DebugLog.debug("PlayerFragment", "fetchSingerInfoAndSetFollowView return  null");
            }
        }

        if (UserPrefs.hasValidUser()) {
            ArrayList<FollowedSingerInfo> allFollowedSingers = FollowedSingerDb.loadFollowedSingers(UserPrefs.getValidUserId());
            if (allFollowedSingers == null || allFollowedSingers.size() == 0) {
                String userId = String.valueOf(UserPrefs.getValidUserId());
                // With no local follows, the server is asked only when no follow cache exists for
                // the user. With a cache, an empty result means nothing is followed: 2 if there
                // are authors, 0 if there are none.
                if (!FollowCacheHelper.hasFollowCache(userId)) {
                    FollowedSingerResult singersResult = new MyMusicSyncHelper().fetchFollowedSingers(0);
                    // Server singers count only when getStatus() is 1. Any other reply is treated
                    // as no follows.
                    allFollowedSingers = singersResult != null && singersResult.getStatus() == 1 ? singersResult.getSingers() : null;
                } else {
                    return Pair.create(list.size() >= 1 ? 2 : 0, list);
                }
                if (allFollowedSingers == null || allFollowedSingers.size() == 0) {
                    return Pair.create(list.size() >= 1 ? 2 : 0, list);
                }
            }
            if (list.size() == 1) {
                AuthorFollowEntity authorFollowEntity = list.get(0);
                if (authorFollowEntity == null) {
                    pair = Pair.create(2, list);
                } else if ("未知歌手".equals(authorFollowEntity.singerName)
                        || "未知歌手".equals(PlaybackServiceUtil.getArtistName())) {
                    pair = Pair.create(0, list);
                } else {
                    int status = 2;
                    for (FollowedSingerInfo singerInfo : allFollowedSingers) {
                        if (singerInfo == null) {
                            continue;
                        }
                        long singerId = singerInfo.getSingerId();
                        // Ids of 0 or below never match, so an author without a valid id stays not
                        // followed.
                        if (singerId > 0L && singerId == authorFollowEntity.singerId) {
                            authorFollowEntity.followed = true;
                            authorFollowEntity.avatarUrl = singerInfo.getAvatarUrl();
                            status = 1;
                            break;
                        }
                    }
                    pair = Pair.create(status, list);
                }
            } else if (list.size() > 1) {//记录当前歌曲作者关注状态
                Map<Long, FollowedSingerInfo> singerIdMap = new HashMap<>();
                boolean isAuthorSame = false;
                for (FollowedSingerInfo singerInfo : allFollowedSingers) {
                    if (singerInfo == null) {
                        continue;
                    }
                    singerIdMap.put(singerInfo.getSingerId(), singerInfo);
                }
                for (AuthorFollowEntity entity : list) {
                    if (entity == null) {
                        continue;
                    }
                    FollowedSingerInfo singerInfo = singerIdMap.get((long) entity.singerId);
                    if (singerInfo == null) {
                        entity.followed = false;
                        isAuthorSame = true;
                    } else {
                        entity.followed = true;
                        entity.avatarUrl = singerInfo.getAvatarUrl();
                    }
                }
                pair = Pair.create(isAuthorSame ? 2 : 1, list);
            } else {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("yabin_playerFragment", "-->,curAuthorList is null");
                }
                pair = Pair.create(0, list);
            }
        } else {
            // Logged out, following cannot be checked, so this yields only 2 (known author) or 0
            // and never 1.
            pair = Pair.create(list.size() >= 1 && !"未知歌手".equals(list.get(0).singerName) &&
                    !"未知歌手".equals(PlaybackServiceUtil.getArtistName()) ? 2 : 0, list);
        }
        return pair;
    }

    private void loadAuthorFollow(final boolean isShow) {
        loadAuthorFollowAndShow(isShow, false);
    }

    private void loadAuthorFollowAndShow(final boolean isShow, final boolean refreshFloatingPanel) {
        resetAuthorFollow(isShow);
        // isDestroying stays true while this load runs and is cleared in both callbacks. If no
        // track is playing, the filter emits nothing, neither callback runs, and the flag is not
        // reset here.
        isDestroying = true;
        buildAuthorFollowObservable()
                .map(new Func1<List<AuthorFollowEntity>, Integer>() {
                    @Override
                    public Integer call(List<AuthorFollowEntity> list) {
                        if (refreshFloatingPanel) {
                            // This runs on the io thread, before follow state is resolved.
                            updateFloatingPanel(false);
                        }
                        Pair<Integer, List<AuthorFollowEntity>> pair = resolveFollowState(list);
                        // The list is published from the background thread. The field is volatile
                        // so the main-thread callback sees it.
                        authorFollowList = pair.second;
                        return pair.first;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        isDestroying = false;
                        // A singer-open request made during loading is served now that the list is
                        // ready.
                        if (isAuthorPanelPending) {
                            openSinger();
                        }
                        getAuthorFollowHelper().setCurrentStatus(status);
                        // The retry happens only when showing and after a failed follow. One
                        // author with status 2 goes through the bill call, several authors open
                        // the picker, and one already-followed author does nothing.
                        if (isShow && playerPresenter.isFollowFailed() && authorFollowList != null) {
                            if (authorFollowList.size() == 1 && authorFollowList.get(0) != null &&
                                    2 == status) {
                                playerPresenter.unfollowBill(authorFollowList.get(0).singerId, new PlayerFollowHelper.BillCallback() {
                                    @Override
                                    public void onBillResult(FollowResult result) {
                                        // Only result code 1 counts as success. Anything else
                                        // shows the failure toast.
                                        if (result == null || result.getResultCode() != 1) {
                                            showFailToast("关注失败");
                                        } else {
                                            if (authorFollowList != null && authorFollowList.get(0) != null &&
                                                    authorFollowList.get(0).singerId == result.getSingerId()) {
                                                authorFollowList.get(0).followed = true;
                                            }
                                            getAuthorFollowHelper().setCurrentStatus(1);
                                            getFollowOperation().follow(PlayerFragment.this, authorFollowList.get(0), new FollowOperation.FollowCallback() {
                                                @Override
                                                public void onFollowed() {
                                                    getAuthorFollowHelper().setCurrentStatus(1);
                                                }
                                            });
                                        }
                                        // The click trace is sent whether the call succeeded or
                                        // failed.
                                        BackgroundServiceUtil.trace(new EasyTraceEntry(KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_FOLLOW_CLICK)
                                                .setItem(authorFollowList.get(0).singerName)
                                                .setFo("/播放页/播放页上方")
                                                .setSvar1("关注")
                                                .setSvar2(String.valueOf(authorFollowList.get(0).singerId)));
                                    }
                                });
                            } else {
                                if (authorFollowList.size() > 1) {
                                    showAuthorList(authorFollowList, 1);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isDestroying = false;
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Observable.just reads the current track when this method is called, on the caller's thread.
     * Only the work after it moves to the io scheduler.
     */
    private Observable<List<AuthorFollowEntity>> buildAuthorFollowObservable() {
        return Observable.just(PlaybackServiceUtil.getCurKGMusicWrapper()).subscribeOn(
                Schedulers.io()).filter(new Func1<KGMusicWrapper, Boolean>() {
            @Override
            public Boolean call(KGMusicWrapper musicWrapper) {
                // The field is cleared before the null check, so it reads null for the whole load,
                // even when no track is playing.
                authorFollowList = null;
                return musicWrapper != null;
            }
        }).map(new Func1<KGMusicWrapper, List<AuthorFollowEntity>>() {
            @Override
            public List<AuthorFollowEntity> call(KGMusicWrapper musicWrapper) {
                String hashValue = musicWrapper.getHash();
                String fileName = musicWrapper.getFileName();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("yabin_playerFragment", "getFetchCurSingerInfoObservable-->,fileName=" + fileName);
                }
                List<Integer> authorIdList = AvatarIdResolver.resolveIds(hashValue, 0L, fileName, musicWrapper.getMusicId());
                List<AuthorFollowEntity> authorFollowList = new ArrayList<>();
                // No resolved ids give an empty list, which resolveFollowState maps to status 0.
                if (authorIdList != null && authorIdList.size() > 0) {
                    authorFollowList = new ArrayList<>(authorIdList.size());
                    for (int id : authorIdList) {
                        String authorName = AuthorIdCache.getNameById(id);
                        if (TextUtils.isEmpty(authorName)) {
                            // The local database name is used only when offline. Online, an author
                            // missing from AuthorIdCache is treated as unnamed.
                            if (!NetworkUtils.isNetworkConnected(KGApplication.getContext())) {
                                authorName = KGMusicDao.queryMusic(musicWrapper.getMusicId(), hashValue).getSingerName();
                            }
                            if (TextUtils.isEmpty(authorName)) {
                                // One author with no resolvable name discards the whole list, and
                                // downstream receives null instead of a partial list.
                                return null;
                            }
                        }
                        AuthorFollowEntity followSinger = new AuthorFollowEntity();
                        followSinger.singerId = id;
                        followSinger.singerName = authorName;
                        authorFollowList.add(followSinger);
                    }
                }
                return authorFollowList;
            }
        }).doOnNext(new Action1<List<AuthorFollowEntity>>() {
            @Override
            public void call(List<AuthorFollowEntity> authorFollowList) {
                try {
                    // The track is read again here, so it may differ from the one whose ids were
                    // resolved above if playback moved on.
                    KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (musicWrapper != null) {
                        fillAuthorFollowList(authorFollowList, musicWrapper);
                    }
                } catch (Exception e) {
                    AppUtils.reportError();
                    DebugLog.error(e);
                } finally {
                    onLoadFinished();
                    playerHandler.removeMessages(64);
                }
            }
        });
    }

}
