package com.zaltatro.android.app.player;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.setting.EqSettings;
import com.zaltatro.android.app.player.blur.PaletteRequest;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.AuthorFollowManager;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.entity.FeeCheckResult;
import com.zaltatro.android.app.player.entity.PlayerAction;
import com.zaltatro.android.app.player.event.LyricErrorEvent;
import com.zaltatro.android.app.player.event.LyricMakeEvent;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.module.contract.PlayerStateContract;
import com.zaltatro.android.app.player.module.contract.PlayerViewContract;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpkg.RadioSongLoader;
import com.zaltatro.android.app.player.protocol.CloudFileInfoProtocol;
import com.zaltatro.android.app.player.shortvideo.cache.PlayIntentHandler;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.event.DbUpdateEvent;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.android.app.player.font.FontDownloadView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fees.query.entity.FeeResponse;
import com.zaltatro.common.fees.query.entity.FeeResult;
import com.zaltatro.common.fees.query.entity.SongInfo2;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.analytics.track.TrackOperation;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.database.SongDataUtils;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.lyric.data.model.LyricTextType;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.font.FontListContract;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PlayerTraceTask;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 135191141)
@FragmentConfig(backAlpha = 0)
public class PlayerFragment extends KGLazyFragment implements PlayerViewContract.PlayerViewProvider,
        PlayerStateContract.PlayerStateListener,
        PageResumeListener,
        FragmentCallback, RadioSongLoader.RadioSongLoadListener, FontDownloadView, FontListContract.FontListView {


    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isPlayerShowing;
    public CtrlFuncView ctrlFuncView;
    public PlayerImageLayout imageLayout;
    public boolean isActive = false;
    private boolean isPaused = false;
    private int themeColor = 0;
    private boolean isFirstLoad = false;
    private boolean blurPending = false;
    private Bitmap albumBitmap = null;
    private boolean isNeedRefreshAd = false;
    private boolean isLoadingLyric = false;
    private boolean isFromNotification = false;
    private LyricTextType lyricLanguage = LyricTextType.Origin;
    private PlayerContract playerPresenter;
    private LyricSelectView lyricSelectView;

    /**
     * Volatile so reads on the main thread see the most recently assigned list.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;
    private volatile boolean isDestroying = false;
    private AuthorFollowManager followOperation;
    private boolean isAuthorPanelPending = false;
    SimilarSongTipsView similarSongTipsView;
    private PlayIntentHandler shortVideoController;
    private Subscription subscription;

    /**
     * Cancels any blur still in flight before starting a new one, so only the latest cover reaches
     * the background and a slow older request cannot overwrite a newer one.
     */
    private void blurBackground(Bitmap source, final boolean isCover, boolean needDelay) {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        PaletteRequest request = new PaletteRequest();
        request.coverMode = isCover;
        request.sourceBitmap = source;
        blurPending = false;
        subscription = Observable
                .just(request)
                .delay(needDelay ? 500 : 0, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(new Func1<PaletteRequest, PaletteRequest>() {
                    @Override
                    public PaletteRequest call(PaletteRequest request) {
                        // An unusable source is replaced by a 2x2 gray bitmap so the rest of the
                        // chain always has a bitmap to work on.
                        if (!ImageUtils.isValid(request.sourceBitmap))
                            request.sourceBitmap = BitmapUtil.createSolidBitmap(Color.GRAY, 2, 2);
                        Bitmap source = request.sourceBitmap;
                        // Scaling down by 8 before blurring with radius 10 cuts the work; integer
                        // division truncates, e.g. 800x600 becomes 100x75 and 805x603 also becomes
                        // 100x75.
                        request.blurredBitmap =
                                BlurUtils.blur(
                                        getContext(),
                                        Bitmap.createScaledBitmap(source, source.getWidth() / 8, source.getHeight() / 8, true)
                                        , 10);
                        request.paletteReady = true;
                        return request;
                    }
                })
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<PaletteRequest>() {
                    @Override
                    public void call(PaletteRequest request) {
                        generatePalette(request);
                    }
                })
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaletteRequest>() {
                    @Override
                    public void call(PaletteRequest request) {
                        if (DebugLog.enabled)
                            DebugLog.i("PlayerFragment", "call: genPaletteAsync islegalBmp=" + ImageUtils.isValid(request.blurredBitmap) + " themeBgcolor=" + SkinColorUtils.getColor(themeColor));
                        // Only a valid blurred bitmap replaces the background; otherwise the
                        // previous background and tab colour stay as they are.
                        if (ImageUtils.isValid(request.blurredBitmap)) {
                            albumBitmap = request.blurredBitmap;
                            showBlurBitmap(albumBitmap);
                            getMusicTabLayout().setPlayerBlurBg(themeColor);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if (DebugLog.enabled)
                            DebugLog.e("PlayerFragment", "call: doBlurPhoto genPaletteAsync" + t.getMessage());
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Does nothing unless the style refresh reports a visibility change; a recycled or broken
     * bitmap clears the image instead of being set.
     */
    void showBlurBitmap(Bitmap backgound) {
        try {
            boolean doVisibilityChanged = PlayerSettings.refreshStyle();
            if (doVisibilityChanged) {
                if (backgound != null && !backgound.isRecycled() && !ImageUtils.isBroken(backgound))
                    imageLayout.setImageBitmap(backgound);
                else
                    imageLayout.setImageBitmap(null);
                imageLayout.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
    }

    public void openSinger() {
        openSingerDetail(false);
    }

    /**
     * Clears the pending flag first, so a not-found state from an earlier attempt does not linger.
     */
    public void openSingerDetail(boolean goAuthorPage) {
        isAuthorPanelPending = false;
        if (PlaybackServiceUtil.isInitialized()) {
            KGFile currentFile = PlaybackServiceUtil.getInnerKGFile();
            if (currentFile != null) {
                String singerName = currentFile.getSingerName();
                // Requires a non-empty singer name that is not the localized "unknown singer"
                // text; otherwise a toast is shown.
                if (!TextUtils.isEmpty(singerName) && !currentFile.getSingerName().equals(getString(com.zaltatro.android.remix.R.string.unknown_singer))) {

                    if (authorFollowList != null) {
                        // One author opens the singer page on tablets only, more than one shows
                        // the popup in mode 2, and a null or empty list is treated as not found.
                        if (authorFollowList.size() == 1) {
                            if (!isTablet()) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("apm_from_page_source", "player");
                            bundle.putString("singer_search", authorFollowList.get(0).singerName);
                            bundle.putInt("singer_id_search", authorFollowList.get(0).singerId);
                            bundle.putParcelable("singer_info", null);
                            // The identifier goes into this fragment's own arguments, not into the
                            // bundle handed to the singer page.
                            if (goAuthorPage)
                                getArguments().putString("key_custom_identifier", "查看歌手");
                            else
                                getArguments().putString("key_custom_identifier", "歌手");
                            startFragment(SingerDetailFragment.class, bundle);
                        } else if (authorFollowList.size() > 1) {
                            showAuthorPopup(authorFollowList, 2, goAuthorPage);
                        } else {
                            showSingerNotFound();
                        }
                    } else {
                        showSingerNotFound();
                    }
                } else
                    showToast("找不到该歌手");
            }
        }
    }

    private void showSingerNotFound() {
        // Only tablets report a missing singer; while the fragment is being destroyed the toast is
        // suppressed and the pending flag is set instead.
        if (isTablet()) {
            if (!isDestroying)
                showToast("找不到该歌手");
            else
                isAuthorPanelPending = true;
        }
    }

    public void openAlbumDetail() {
        // Album navigation only happens on tablets.
        if (isTablet()) {
            final KGMusicWrapper mKGMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
            createAvatarObservable(mKGMusic).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatarAlbumEntity>() {
                @Override
                public void call(AvatarAlbumEntity albumEntity) {
                    // An album needs a positive id and a non-empty name; otherwise the "album not
                    // found" toast is shown.
                    if (albumEntity != null && albumEntity.getAlbumId() > 0
                            && !TextUtils.isEmpty(albumEntity.getAlbumName())) {
                        String mKGAlbumName = albumEntity.getAlbumName();
                        boolean isLongAudio = PurchaseUtils.isLongAudio(mKGMusic.getAudioType());
                        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_ALBUM_CLICK));

                        Bundle bundle = new Bundle();
                        bundle.putInt("albumid", albumEntity.getAlbumId());
                        bundle.putString("singer", mKGMusic.getArtistName());
                        bundle.putString("mTitle", mKGAlbumName);
                        bundle.putString("mTitleClass", mKGAlbumName);
                        bundle.putBoolean(AlbumDetailFragment.KEY_IS_FOR_LOCAL, true);
                        bundle.putBoolean("open_from_player", openedFromPlayer);
                        getArguments().putString("key_custom_identifier", "更多");
                        bundle.putString("apm_from_page_source", "player");
                        // Long-audio items open the audiobook detail page instead of the album
                        // page with the same bundle.
                        if (isLongAudio) {
                            startFragment(LongAudioDetailFragment.class, bundle);
                        } else {
                            startFragment(AlbumDetailFragment.class, bundle);
                        }
                    } else {
                        showToast(getContext().getString(com.zaltatro.common.R.string.player_cannot_fount_album_img));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    public void onEventMainThread(LyricMakeEvent event) {
        openLyricMaker(event.getHash(), false, event.getLyricId(), "歌词搜索/歌词制作");
    }

    public void onEventMainThread(LyricErrorEvent event) {
        openLyricMaker(AvatarIpcFacade.getAvatarName(), true, null, "歌词报错/歌词制作");
    }

    /**
     * 监听音乐库更新
     */
    public void onEventMainThread(DbUpdateEvent event) {
        // Only update type 2 is handled, and the point-song entrance is requested again only while
        // the fx singer layout is hidden.
        if (2 == event.type) {
            if (DebugLog.enabled)
                DebugLog.d("zzm-log", "更新数据库 成功==");
            if (getFxSingerLayout().getVisibility() != View.VISIBLE) {
                if (DebugLog.enabled)
                    DebugLog.d("zzm-log", "fx歌手不可见==");
                requestPointSongEntrance();
            }
        }
    }

    public void makeLyric(String fo) {
        openLyricMaker(AvatarIpcFacade.getAvatarName(), true, null, fo);
    }

    public void fixLyric(String fo) {
        openLyricCorrection(AvatarIpcFacade.getAvatarName(), true, null, fo);
    }

    private boolean canEditLyric() {
        // Editing is allowed when the fee check passes, or when network playback is ready and the
        // buffered length has reached the full duration, i.e. the whole song is cached.
        return MusicFeesUtils.checkFeeStatus(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentMixId(),
                PlaybackServiceUtil.getDisplayName()) ||
                (PlaybackServiceUtil.isNetPlayReady() &&
                        PlaybackServiceUtil.getBufferedDuration() >= PlaybackServiceUtil.getDuration()
                );
    }

    /**
     * Checks run in a fixed order: voice live mode, 60-second trial, caching, then login; the
     * first failing one shows its toast or the login page and stops.
     */
    private void openLyricMaker(final String path, final boolean fromPlayer, final String lyricId, final String pageSource) {
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            ToastUtils.show(getContext(), "语音直播模式下，不能进行歌词制作");
            return;
        }
        if (PlaybackServiceUtil.isTrialListening()) {
            ToastUtils.show(getContext(), "60秒试听模式，不能制作歌词");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.show(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            // Without a valid user only the login page opens; the lyric action is not resumed
            // afterwards by this method.
            FragmentLauncher.openLogin(this, "其他");
        } else {
            // The click is traced only for logged-in users, before the fee check runs.
            BackgroundServiceUtil.trace(new PlayerTraceTask(getContext(), EasyTraceEvent.LYRIC_MAKE_CLICK)
                    .setDisplayName(PlaybackServiceUtil.getDisplayName())
                    .setHash(PlaybackServiceUtil.getCurrentSongHash())
                    .setDuration(String.valueOf(PlaybackServiceUtil.getDuration()))
                    .setSongId(String.valueOf(SongDataUtils.getSongId(PlaybackServiceUtil.getCurrentSongHash())))
                    .setFo(pageSource));
            checkAndRunLyricAction(new PlayerAction() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putBoolean("is_from_player", fromPlayer);
                    bundle.putString("page_path", pageSource);
                    bundle.putString("original_lyric_id", lyricId);
                    if (!isKugouSong()) {
                        bundle.putBoolean("is_kugou_song", false);
                    }
                    NavigationUtils.startLyricMaker(bundle);
                    // Playback speed is reset to its default once the lyric editor has been
                    // started.
                    PlaybackSpeedController.getInstance().reset();
                }
            });
        }
    }

    private void openLyricCorrection(final String path, final boolean fromPlayer, final String lyricId, final String pageSource) {
        // Correction needs an existing lyric path; unlike lyric making there is no trial-listening
        // check here.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(getContext(), "无歌词，不能进行改错");
            return;
        }
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            ToastUtils.show(getContext(), "语音直播模式下，不能进行歌词制作");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.show(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            FragmentLauncher.openLogin(this, "其他");
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.LYRIC_CORRECT_CLICK).setSvar1(pageSource + "/歌词改错"));
            checkAndRunLyricAction(new PlayerAction() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putBoolean("is_from_player", fromPlayer);
                    // Only the correction flow sets this flag.
                    bundle.putBoolean("is_direct_from_player", true);
                    bundle.putString("page_path", pageSource);
                    bundle.putString("original_lyric_id", lyricId);
                    if (!isKugouSong()) {
                        bundle.putBoolean("is_kugou_song", false);
                    }
                    NavigationUtils.startLyricCorrection(bundle);
                    PlaybackSpeedController.getInstance().reset();
                }
            });
        }
    }

    private void checkAndRunLyricAction(final PlayerAction action) {
        showProgressDialog();
        // The fee and cloud checks call out over the network, so they run on io; the progress
        // dialog shown above is dismissed on both the result and the error path.
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, FeeCheckResult>() {
            @Override
            public FeeCheckResult call(Object o) {
                FeeCheckResult result = new FeeCheckResult();

                // Starts as blocked, so a missing current song or hash ends with result 2, "not
                // supported".
                boolean isReturn = true;
                FeeResult feeResult = new FeeResult();
                KGSong song = PlaybackServiceUtil.getCurKGSong();
                if (song != null && song.getHashValue() != null) {
                    // The hash is lowercased before the fee query.
                    feeResult.setHash(song.getHashValue().toLowerCase());
                    feeResult.setFreeListen(song.getFreeListenFlag());
                    feeResult.setAlbumId(song.getAlbumId());
                    feeResult.setSource(0);
                    feeResult.setMode(FeeListUtils.DEFAULT_MODE);
                    FeeListUtils utils = new FeeListUtils();
                    FeeResponse response = utils.queryFee(feeResult, "",
                            "play", 0);
                    if (response != null
                            && response.getList() != null
                            && response.getList().size() > 0) {
                        // Only the first entry of the fee response is considered.
                        SongInfo2 songInfo = (SongInfo2) response.getList().get(0);
                        // For a song with a fee type and an album fee, the isPaidSong result
                        // decides whether to block; every other case is decided by the EQ setting
                        // for the song's mix id.
                        if (songInfo != null && (songInfo.getFeeType() > 0) && songInfo.getAlbumFee() > 0) {
                            isReturn = MusicFeesUtils.isPaidSong(songInfo); // 是否付费过。
                        } else {
                            isReturn = EqSettings.getInstance().isEnabledFor(song.getMixId());
                        }
                    } else {
                        isReturn = EqSettings.getInstance().isEnabledFor(song.getMixId());
                    }
                }
                // Result 2 skips the cloud lookup entirely.
                if (isReturn) {
                    result.setResult(2);

                    return result;
                }

                CloudFileInfoProtocol protocol = new CloudFileInfoProtocol();
                CloudFileInfoProtocol.CloudFileResult fileResult = protocol.fetchCloudFileInfo(PlaybackServiceUtil.getPlayingHashvalue());
                if (DebugLog.enabled) {
                    DebugLog.e("PlayerFragment", "cloud file: " + fileResult.available);
                }
                // A null cloud result leaves the result as created, which lets the action run as a
                // normal song.
                if (fileResult != null) {
                    if (!fileResult.available) {
                        result.setResult(3);

                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeeCheckResult>() {
            @Override
            public void call(FeeCheckResult feeCheckResult) {
                dismissProgressDialog();
                // 2 blocks with a toast, 3 marks the action as not a Kugou song before running it,
                // and any other value runs it unchanged.
                if (feeCheckResult.getResult() == 2) {
                    ToastUtils.show(getApplicationContext(), "该歌曲暂不支持歌词制作");
                } else {
                    if (feeCheckResult.getResult() == 3) {
                        action.setKugouSong(false);
                    }
                    action.run();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same branching as openSingerDetail, but for a list supplied by the caller: one singer opens
     * the page on tablets only, several use list mode 3, and none gives a toast on tablets.
     */
    public void openSingers(List<AuthorFollowEntity> singerList) {
        if (singerList != null) {
            int size = singerList.size();
            if (size == 1) {
                if (!isTablet()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("apm_from_page_source", "player");
                bundle.putString("singer_search", singerList.get(0).singerName);
                bundle.putInt("singer_id_search", singerList.get(0).singerId);
                bundle.putParcelable("singer_info", null);
                new TrackOperation().report(EasyTraceEvent.SINGER_DETAIL_CLICK, "歌手详情页");
                getArguments().putString("key_custom_identifier", "侧滑推荐位/歌手");
                startFragment(SingerDetailFragment.class, bundle);
            } else if (size > 1) {
                showAuthorList(singerList, 3);
            } else {
                if (isTablet())
                    showToast("找不到该歌手");
            }
        } else {
            if (isTablet())
                showToast("找不到该歌手");
        }
    }

    /**
     * The field is updated and saved before the lyric view and selector are told, so both show the
     * saved value.
     */
    private void applyLyricLanguage(List<LyricTextType> list, LyricTextType language) {
        lyricLanguage = language;
        saveLanguageConfig(list, lyricLanguage);
        getMusicTabLayout().getLyricViewDelegate().setLyricLanguage(lyricLanguage);
        lyricSelectView.setLanguage(lyricLanguage);
    }

    private void updateLanguageListView(List<LyricTextType> languageList) {
        lyricSelectView.setLanguageList(languageList);
    }

    /**
     * Reads from the selector view, not from the lyricLanguage field.
     */
    public LyricTextType getLyricLanguage() {
        return lyricSelectView.getLanguage();
    }

    public List<LyricTextType> getLyricLanguageList() {
        return lyricSelectView.getLanguageList();
    }

    /**
     * Once isNeedRefreshAd is set, every later call returns at once.
     */
    private void traceLyricLanguage() {
        if (!isNeedRefreshAd) {
            // When both language traces have already been sent, the latch is set instead of
            // starting another worker task.
            if (isLoadingLyric && isFromNotification) {
                isNeedRefreshAd = true;
            } else {
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        String currentLyricId;
                        try {
                            // The stored lyric path is turned into a lyric id; any failure while
                            // reading or parsing reports "-1".
                            currentLyricId = KeyValueStore.open(getContext(), "lyric").getString("current_lyric_path");
                            currentLyricId = "" + SongDataUtils.parseLyricId(currentLyricId);
                        } catch (Exception e) {
                            DebugLog.e(e);
                            currentLyricId = "-1";
                        }
                        // Each flag guards one language, so the Translation and the
                        // Transliteration show events are each traced at most once.
                        if (!isLoadingLyric && lyricLanguage == LyricTextType.Translation) {
                            isLoadingLyric = true;
                            BackgroundServiceUtil.trace(new LyricTraceTask(getContext(), EasyTraceEvent.LYRIC_LANGUAGE_SHOW, lyricLanguage, currentLyricId, PlaybackServiceUtil.getCurrentHashvalue()));
                        }
                        if (!isFromNotification && lyricLanguage == LyricTextType.Transliteration) {
                            isFromNotification = true;
                            BackgroundServiceUtil.trace(new LyricTraceTask(getContext(), EasyTraceEvent.LYRIC_LANGUAGE_SHOW, lyricLanguage, currentLyricId, PlaybackServiceUtil.getCurrentHashvalue()));
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onGetSongDataComplete(KGSong[] arg0) {
        // A null or empty result is ignored; otherwise playback starts at index 0.
        if (arg0 == null || arg0.length == 0)
            return;

        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playSongs(getContext(), arg0, 0,
                -3L, initiator, getContext().getMusicFeesDelegate());
    }

    /**
     * Passes the current tab position through to the lyric view.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int position) {
            getMusicTabLayout().getLyricViewDelegate().setPageIndex(position);
        }
    }

}
