package com.zaltatro.android.app.player;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.data.EqItemStore;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.eq.widget.EqPanel;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.ad.event.CommentADRefreshEvent;
import com.zaltatro.android.app.player.domain.dialog.DomainPresenter;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.event.award.AwardRefreshEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerToneQualityView;
import com.zaltatro.android.app.player.domain.func.view.PlayerXFullLyricView;
import com.zaltatro.android.app.player.domain.radio.event.PlayerRadioEvent;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.event.ImportantForAccessibilityEvent;
import com.zaltatro.android.app.player.event.PlayerMessageEvent;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.playbgmode.PlayerBgModeSelectedFragment;
import com.zaltatro.android.app.player.rightpage.event.RightPageEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideShownEvent;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.util.PlayerModeConfig.Style;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.common.base.AppEntryManager;
import com.zaltatro.common.base.PageCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.util.InitiatorFactory;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.youngmode.YoungModeEvent;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.avatar.local.path.AlbumPhotoPath;
import com.zaltatro.framework.avatar.local.path.AuthorPhotoPath;
import com.zaltatro.framework.avatar.util.AlbumInfoHelper;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.event.LyricLoadEvent;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.List;

@FragmentId(135191141)
@FragmentConfig(value = 0)
public class PlayerFragment extends KGLazyFragment implements
        FontDownloader.FontDownloadView,
        FontListPresenter.FontListView,
        PlayerViewProvider,
        PlayerCallback,
        ListenPromptBarDelegate.PageResumeListener,
        PageCallback,
        RadioSongLoader.RadioSongLoadListener {
    public static boolean debugEnabled;

    private LyricFailLayout lyricFailLayout;
    private PlayerContract playerPresenter;
    private View contentView2;

    private EqPanel eqPanel;

    private volatile List<AuthorFollowEntity> authorFollowList;
    private String currentLyricHash;

    public boolean isActive = false;

    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    public CtrlFuncView ctrlFuncView;
    private PlayerXFullLyricView fullLyricView;

    private int baseColor = -1;

    private boolean isFirstLoad = false;

    private Bitmap blurredBitmap = null;
    public PlayerImageLayout imageLayout;

    private int fromSource = 1;

    private DomainPresenter domainPresenter;

    private GuideShownEvent shortVideoCallback = new GuideShownEvent();

    private boolean isAutoScroll = true;

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int offset) {
            PlayerMusicTabLayout musicTabLayout = getMusicTabLayout();
            musicTabLayout.getLyricViewDelegate().setPageOffset(offset);
        }
    }

    // Whether a cached photo of the current album or author exists on disk.
    private boolean hasLocalPhoto() {
        boolean bool = false;
        // Only the first follow entry supplies the author id and name. With a null or empty list
        // the result is always false.
        if (authorFollowList != null && authorFollowList.size() != 0) {
            Style style = PlayerUtils.getCurrentPlayerMode();
            String path = "";
            int authorId = authorFollowList.get(0).authorId;
            String authorName = authorFollowList.get(0).authorName;
            if (PlayerSettings.isAlbumStyle(style)) {
                Pair<Integer, String> info = AlbumInfoHelper.getAlbumInfo(
                        PlaybackServiceUtil.getCurKGMusicWrapper());

                String albumName = info.second;
                Integer albumID = info.first;
                // A missing album name is looked up in the database: by id when the id is
                // positive, otherwise by display name, hash and mix id. A stored id is taken only
                // when the current id is not positive.
                if (TextUtils.isEmpty(albumName)) {
                    AvatarAlbumEntity entity;
                    if (albumID > 0) {
                        entity = AlbumEntityDao.getAlbum(albumID);
                    } else {
                        entity = AlbumEntityDao.getAlbum(
                                PlaybackServiceUtil.getDisplayName(),
                                PlaybackServiceUtil.getHashvalue(),
                                PlaybackServiceUtil.getCurrentMixId());
                    }
                    if (entity != null) {
                        albumName = entity.getAlbumName();
                        if (albumID <= 0) {
                            albumID = entity.getAlbumId();
                        }
                    }
                }
                // Without an album name no path is built, so path stays empty and the method
                // returns false.
                if (!TextUtils.isEmpty(albumName)) {
                    path = AlbumPhotoPath.getPath(albumName, albumID);
                }
                if (DebugLog.enabled) {
                    DebugLog.d("PlayerFragment", "checkHasLocalPhoto: "
                            + "albumName=" + albumName + " albumID=" + albumID);
                }
            } else if (Style.FullScreen == style || Style.SoClip == style) {
                // A positive author id takes precedence over the name. Only the first stored path
                // is checked.
                if (authorId > 0) {
                    List<String> paths = AuthorPhotoPath.getPaths(authorId);
                    if (paths != null && paths.size() > 0) {
                        path = paths.get(0);
                    }
                } else {
                    if (!TextUtils.isEmpty(authorName)) {
                        List<String> paths = AuthorPhotoPath.getPaths(authorName);
                        if (paths != null && paths.size() > 0) {
                            path = paths.get(0);
                        }
                    }
                }
            }
            if (DebugLog.enabled) {
                DebugLog.d("PlayerFragment", "checkHasLocalPhoto: "
                        + "path=" + path
                        + " authorId=" + authorId
                        + " authorName=" + authorName
                        + " FileUtil.isExist(path)=" + FileUtils2.isExist(path));
            }
            // Any other style leaves path empty. Only an existing file at a non-empty path counts.
            if (!TextUtils.isEmpty(path) && FileUtils2.isExist(path)) {

                bool = true;//本地有照片
            }
        }
        return bool;
    }


    /**
     * The service is updated before the broadcast, so receivers of the lyric-change intent see the
     * new lyric info.
     */
    public void onEvent(LyricLoadEvent event) {
        PlaybackServiceUtil.updateLyricInfo(event.getData());
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 6);
        BroadcastHelper.sendBroadcast(intent);
    }

    public void onEventMainThread(final PlayerMessageEvent event) {
        // Each event replaces any pending message with the same what, so only the latest one stays
        // queued. Returns early if the handler is gone.
        if (getRefHandler() == null) return;
        getRefHandler().removeMessages(event.what);
        Object obj = event.getObj();
        // An Integer.MIN_VALUE payload means cancel: the pending message has already been removed,
        // and no new one is posted.
        if ((obj != null && (obj instanceof Integer)) &&
                ((int) event.getObj() == (int) Integer.MIN_VALUE)) {
            return;
        }
        Message msg = getRefHandler().obtainMessage(event.what);
        if (event.getObj() != null)
            msg.obj = event.getObj();
        // Negative args (for example -1) mean "not set": the message keeps its default 0 for arg1
        // and arg2.
        if (-1 < event.getArg1())
            msg.arg1 = event.getArg1();
        if (-1 < event.getArg2()) {
            msg.arg2 = event.getArg2();
        }
        getRefHandler().sendMessage(msg);
    }

    public void onEvent(YoungModeEvent event) {
        YoungModeManager.checkAndShowDialog(getContext(), null);
    }

    /**
     * Access is denied only when the mini-app check passes for 23 and the entry source differs
     * from fromSource. Any exception is logged and leaves access allowed.
     */
    public boolean isPlayerPageAllowed() {
        boolean isAllowed = true;
        try {
            if (MineMiniAppUtils.getInstance().isEnabledForSdk(23)
                    && AppEntryManager.getEntrySource() != fromSource) {
                isAllowed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllowed;
    }


    public void onEvent(TopAlphaEvent event) {
        // Asserts that the event arrives on the main looper, since every branch touches views.
        AppUtils.checkLooper(Looper.getMainLooper(), Looper.myLooper());
        switch (event.type) {
            case 1:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_MUSICIAN_CLICK));
                KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                // The presenter is created lazily and reused. Case 4 dismisses it and clears the
                // field, so the next case 1 builds a fresh one.
                if (domainPresenter == null) {
                    domainPresenter = new DomainPresenter(((FrameworkActivity) getActivity()));
                }
                domainPresenter.show(currentMusic, blurredBitmap);

                break;
            case 2:
                reportLyricStatistics();
                break;
            case 3:
                int tag = (int) event.getValue();
                FragmentLauncher.start(this, tag);
                break;
            case 4:
                if (domainPresenter != null) {
                    EventBus.getDefault().post(new PlayerToneQualityView.ToneQualityEvent((short) 1,
                            false));
                    domainPresenter.dismiss();
                    domainPresenter = null;
                }
                break;
            case 5:
                startFragment(PlayerBgModeSelectedFragment.class, null, true);
                break;
            case 6:
                // Ignored until the player is ready. A value of exactly 1.0f opens the mode, and
                // any other value closes it.
                if (!ContributeBtnManager.isPlayerReady()) {
                    return;
                }
                boolean isOpen = 1.0f == event.getValue();
                if (DebugLog.enabled) {
                    DebugLog.i("PlayerFragment", "onEvent: EVENT_CENTER_FUN_SV_MODE--isSvModeOpen="
                            + isOpen);
                }
                switchSvTab(isOpen, true, 6);
                if (isOpen) {
                    playerPresenter.onSvModeOpen();
                }
                break;
            case 16:
                if (!isPlayerPageAllowed()) return;
                // The event value is the overlay alpha, and the player chrome gets the complement.
                // Example: 0.25 gives 0.75 to the top bar, controls and content, and 0.25 to the
                // front lyric. At alpha 1.0 the tab layout is set to GONE instead of fading to 0.
                float alpha = event.getValue();
                float dstAlpha = 1 - alpha;
                if (dstAlpha == 0) {
                    getMusicTabLayout().setVisibility(View.GONE);
                } else {
                    getMusicTabLayout().setVisibility(View.VISIBLE);
                }
                playerPresenter.setTopBarAlpha(dstAlpha);
                if (PlayerUtils.isViewVisible(getPlayerFrontLyric2()))
                    getPlayerFrontLyric2().setAlpha(alpha);
                ctrlFuncView.setAlpha(dstAlpha);
                if (DebugLog.enabled)
                    DebugLog.d("PlayerFragment", "onEvent: dstAlpha=" + dstAlpha + " currentItem" + swipeTabLayout.getCurrentIndex());

                playerPresenter.setContentAlpha(dstAlpha);
                break;
            default:
                break;
        }
    }

    /**
     * Opening requires exactly three tabs and targets index 1. Closing always goes to index 0.
     * Does nothing while the swipe layout is absent.
     */
    private void switchSvTab(boolean isOpen, boolean smooth, int from) {
        PlayerSwipeTabViewPagerLayout swipeTabLayout = getSwipeTabLayout();
        if (swipeTabLayout == null) {
            return;
        }
        if (isOpen && swipeTabLayout.getTabLength() != 3) {
            return;
        }
        // Blur is disabled on every switch, whether opening or closing.
        PlayerSettings.enableBlur = false;
        // The index is read before setCurrentTab, so the report records the tab the user came
        // from.
        int lastIndex = getSwipeTabLayout().getCurrentIndex();
        if (isOpen)
            ShortVideoReporter.reportSwitch(from, lastIndex);
        swipeTabLayout.setCurrentTab(isOpen ? 1 : 0, smooth);
    }

    private void refreshShortVideoMode() {
        // No-op until the presenter exists and the player is ready.
        if (playerPresenter != null && ContributeBtnManager.isPlayerReady()) {
            playerPresenter.getShortVideoDelegate().refresh();
        }
    }


    /**
     * True when either the cover view is visible or an audio ad is available.
     */
    public boolean isCoverOrAdShowing() {
        return PlayerUtils.isViewVisible($(com.zaltatro.android.remix.R.id.lgi))
                || AudioAdUtils.isAudioAdAvailable();
    }


    private void stopAudioAd() {
        // Refreshes the menu only when a controller instance already exists.
        if (PlayerMenuController.hasInstance()) {
            PlayerMenuController.getInstance().refreshMenu();
        }
    }

    public void onEventMainThread(ImportantForAccessibilityEvent event) {
        if (event == null)
            return;
        if (DebugLog.enabled)
            DebugLog.d("PlayerFragment", "ImportantForAccessibility-ImportantForAccessibilityEvent1: "
                    + swipeTabLayout.getImportantForAccessibility()
                    + " e.importantForAccessibility=" + event.importantForAccessibility);
        // The swipe layout's current setting is used as the state marker. Repeated events for the
        // same state return early without touching the other views.
        if (event.importantForAccessibility) {
            if (swipeTabLayout.getImportantForAccessibility() ==
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                return;
            playerPresenter.setAccessibilityEnabled(true);
            ctrlFuncView.setImportantForAccessibility(true);
            contentView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            swipeTabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            if (swipeTabLayout.getImportantForAccessibility() ==
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                return;
            playerPresenter.setAccessibilityEnabled(false);
            ctrlFuncView.setImportantForAccessibility(true);
            contentView2.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            swipeTabLayout.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if (DebugLog.enabled) {
            DebugLog.d("PlayerFragment", "ImportantForAccessibility-ImportantForAccessibilityEvent2: "
                    + swipeTabLayout.getImportantForAccessibility());
        }
    }

    /**
     * Only posts when at least one side changed.
     */
    public void onEvent(RightPageEvent event) {
        if (event == null)
            return;
        if (event.leftChanged || event.rightChanged) {
            postRightPageState(false, event.leftChanged, event.rightChanged);
        }
    }

    public void onEvent(CommentADRefreshEvent event) {
        switch (event.type) {
            // Type 1 notifies the ad delegate before handing the entity to the tab layout. Type 3
            // hides the ad only while the page is resumed or isActive is set.
            case 2:
                getMusicTabLayout().clearCDADEntity();
                break;
            case 1:
                playerPresenter.getCommentAdDelegate().onAdShown();
                getMusicTabLayout().setCDADEntity(event.entity);
                break;
            case 3:
                if (isPageResumed() || this.isActive) {
                    playerPresenter.getCommentAdDelegate().setAdVisible(false);
                }
                break;
        }
    }

    public void onEventMainThread(PlayerRadioEvent event) {
        // The sticky copy is removed first, so later registrations do not receive this event
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        // Types 48 and 49 move every overlay up by the same offset so they track the cover.
        // Example: offset 120 gives each view translationY -120.
        if (event.type == 48 ||
                event.type == 49) {
            PlayerSettings.blurRatio = event.blurRatio;
            PlayerSettings.coverScale = event.offset;
            lyricFailLayout.setTranslationY(-event.offset);
            getMusicTabLayout().setChilidTranslationY(-event.offset);
            if (getModeGuideView() != null)
                getModeGuideView().setGuideView2TranslationY(-event.offset);
            if (fullLyricView != null)
                fullLyricView.setTranslationY(-event.offset);
            playerPresenter.getCommentAdDelegate().onScroll(event.percent, -event.offset);
            getBottomFuncView().setTranslationY(-event.offset);
            ctrlFuncView.setTranslationY(-event.offset);
        }
    }

    public void onEvent(PlayerRadioEvent event) {
        if (event.type == 3) {
            // Type 3 carries an int[] whose first two entries are passed as the radio mode
            // arguments.
            int[] types = (int[]) event.data;
            playerPresenter.switchRadioMode(types[0], types[1]);
        }
    }

    public void onEvent(PlayerMoreClickEvent event) {
        // Must run on the main thread, because sharing starts UI from the activity.
        AppUtils.checkMainThread();
        switch (event.type) {
            case 2:
                reportPlayerTrace(KGApplication.getContext(), EasyTraceEvent.PLAYER_SHARE_CLICK);
                KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (currentMusic != null) {
                    ShareSong song;
                    // A local file is preferred as the share source, and the plain music entry is
                    // the fallback.
                    if (currentMusic.hasKGFile()) {
                        song = ShareSong.fromKGFile(currentMusic.getKGFile(true));
                    } else {
                        song = ShareSong.fromKGMusic(currentMusic.getKGMusic());
                    }
                    song.isFromPlayer = true;
                    // Setting isActive here keeps a later comment-ad hide event (type 3) effective
                    // while the share UI covers the page.
                    isActive = true;
                    song.isLongAudio = PlayerSettings.isLongAudioEnabled();
                    final String trackName = song.singerName + " - " + song.songName;
                    if ("听歌识曲".equals(song.source)) {
                        song.fromType = NewAudioIdentifyFragment.lastFromType;
                    }
                    song.shareSource = "13";
                    song.shareType = "1";
                    song.position = PlaybackServiceUtil.getCurrentPosition();
                    // The default is "1.0". It is overwritten only when a non-default audio policy
                    // exists and a speed string is present. EQ and bass names are added under that
                    // same policy condition.
                    song.playSpeed = "1.0";
                    String speed = PlaybackSpeedController.formatSpeed(
                            PlaybackSpeedController.getInstance().getSpeed(), null);
                    boolean eqEnabled = PlaybackServiceUtil.isEqEnabled();
                    boolean bassEnabled = PlaybackServiceUtil.isBassEnabled();
                    if (!TextUtils.isEmpty(speed) || eqEnabled || bassEnabled) {
                        PolicyEntity entity = PlaybackServiceUtil.getAudioPolicy(currentMusic.getMixId(),
                                currentMusic.getAudioId(), currentMusic.getHashValue(),
                                currentMusic.getQuality());
                        if (entity != null && !entity.isDefault()) {

                            song.playSpeed = !TextUtils.isEmpty(speed) ? speed : "1.0";

                            if (!TextUtils.isEmpty(speed)) {
                                BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(),
                                        EasyTraceEvent.SHARE_PLAY_SPEED).setFo("播放页").setSvar1(song.hash).setSvar2(speed));
                                song.speedTitle = KGApplication.getContext().getString(
                                        com.zaltatro.common.R.string.player_share_playing_speed, speed, trackName);
                                song.speedDesc = KGApplication.getContext().getString(
                                        com.zaltatro.common.R.string.player_share_playing_des);
                                song.hasSpeed = true;
                                song.showSpeedTag = true;
                            }
                            if (eqEnabled) {
                                song.eqName = EqItemStore.getEqName(PlaybackServiceUtil.getEqMode());
                            }
                            if (bassEnabled) {
                                song.bassName = EqItemStore.getBassName(PlaybackServiceUtil.getBassLevel());
                            }
                        }
                    }

                    // Extended trace data is attached only when the song carries a trace key.
                    if (!TextUtils.isEmpty(song.traceKey)) {
                        ExtendTrace extendTrace = new ExtendTrace();
                        extendTrace.setSource(currentMusic.getSourcePath());
                        extendTrace.setType(4);
                        extendTrace.setScene(2);
                        song.setExtendTrace(extendTrace);
                    }

                    Initiator initiator = InitiatorFactory.create(currentMusic, "PlayerPage");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ShareFromPlayer", true);

                    // Short-video ids are added only once the player is ready and a func helper
                    // exists. The video item is added only if one is current.
                    if (ContributeBtnManager.isPlayerReady() && getFuncHelper() != null) {
                        map.put("ShareChunId", getFuncHelper().getCurrentId());
                        SvCCVideo currentVideo = getFuncHelper().getCurrentVideo();
                        if (currentVideo != null) {
                            map.put("ShareCCVideoItem", currentVideo);
                        }
                    }

                    ShareUtils.shareSong(getActivity(), initiator, song, map);
                    TaskTipManager.shareReady = true;
                    PlayerSettings.setBreakFlag(true);
                    postTitleRefresh();
                }
                break;
            case 1:
                playerPresenter.restorePlayer();
                break;
            case 5:
                if (!isPlayerPageAllowed()) return;
                toggleEqualizer();
                break;
        }
    }

    /**
     * Builds one trace event. Comment clicks and share clicks each add their own fields, and every
     * event gets the long-audio fields.
     */
    private void reportPlayerTrace(Context context, EasyTraceEvent easyTraceEvent) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(context, easyTraceEvent);
        if (EasyTraceEvent.PLAYER_COMMENT_CLICK.getId() == easyTraceEvent.getId()) {
            String svar1;
            // The tip flag is consumed here: it is reset and the bottom-ad show count is updated,
            // so the next comment click is recorded under the other label.
            if (playerPresenter.getCommentAdDelegate().isTipShown()) {
                playerPresenter.getCommentAdDelegate().setTipShown(false);
                CommentAdUtil.updateBottomAdShowTimes(false);
                CommentADForPlayPage.StatCmtData statCmtData = playerPresenter.getCommentAdDelegate().getStatCmtData();
                if (statCmtData != null) {
                    if (!TextUtils.isEmpty(statCmtData.getChildrenid()))
                        easyTraceTask.setSvar2(statCmtData.getChildrenid());
                    if (!TextUtils.isEmpty(statCmtData.getMixsongid()))
                        easyTraceTask.setAbsSvar3(statCmtData.getMixsongid());
                }
                svar1 = "提示过";
            } else {
                // Without a shown tip, the mix id comes from the current song instead of the ad's
                // stat data.
                easyTraceTask.setAbsSvar3(String.valueOf(PlaybackServiceUtil.getCurrentMixId()));
                svar1 = "未提示";
            }
            easyTraceTask.setSvar1(svar1);
        }

        if (EasyTraceEvent.PLAYER_SHARE_CLICK.getId() == easyTraceEvent.getId()) {
            easyTraceTask.setIvar1(String.valueOf(PlayerSettings.isFullLyricMode() ? 1 : 0));
        }

        // svar5 marks long-audio mode. svar6 reports video visibility only in that mode and is "0"
        // otherwise, including when no func helper exists.
        if (PlayerSettings.isLongAudioEnabled()) {
            easyTraceTask.setAbsSvar5("1");
            if (getFuncHelper() == null) {
                easyTraceTask.setAbsSvar6("0");
            } else {
                easyTraceTask.setAbsSvar6(getFuncHelper().isVideoShowing() ? "1" : "0");
            }
        } else {
            easyTraceTask.setAbsSvar5("0");
            easyTraceTask.setAbsSvar6("0");
        }
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Runs on an EventBus background thread, not the main thread.
     */
    public void onEventBackgroundThread(AwardRefreshEvent event) {
        switch (event.type) {
            case 2:
                playerPresenter.refreshTips();
                break;
        }
    }

    /**
     * Handlers run on an EventBus background thread and answer through event.setResult. Cases that
     * return early leave the result unset.
     */
    public void onEventBackgroundThread(PlayerCallbackEvent event) {
        switch (event.type) {
            case 1:
                if (!isPlayerPageAllowed())
                    return;
                final Bundle bundle = (Bundle) event.data;
                // A missing hash is passed on as an empty string, and a missing state as false.
                String musicHash = bundle.getString("FAV_HASH", "");
                boolean musicFav = bundle.getBoolean("FAV_STATE");
                playerPresenter.updateFavState(musicHash, musicFav);
                break;
            case 2:
                event.setResult(playerPresenter.getCurrentSongName());
                break;
            case 4:
                event.setResult(playerPresenter.getCurrentSongName(),
                        PlaybackServiceUtil.getCurrentHashvalue());
                break;
            case 3:
                String name = playerPresenter.getCurrentSongName();
                String hashvalue = PlaybackServiceUtil.getHashvalue();
                long mixId = PlaybackServiceUtil.getCurrentMixId();
                long albumId = PlaybackServiceUtil.getCurrentAlbumId();
                // Type 3 answers with the song query plus two flags: whether the player page is
                // showing and whether the lyric popup is open.
                boolean visibility = isPlayerFragmentShowing();
                boolean lyricMenuVisible = getPlayerPopLayout().isShowing();
                event.setResult(new FanxingQueryEntity(
                        name, mixId, albumId, hashvalue, "play_lyric_page"),
                        visibility, lyricMenuVisible);
                break;
            case 48:
                event.setResult(getPagePath());
                break;
            case 82:
                if (!isPlayerPageAllowed())
                    return;
                // Returns the blurred bitmap only when the page is allowed, and the field may
                // still be null.
                event.setResult(blurredBitmap);
                break;
            case 5:
                // The display name is split into author and title, expected in at least two
                // entries. An empty author is replaced by the fixed placeholder. Example: author
                // "A" and title "B" give "A - B".
                String[] sngName = SongNameParser.splitDisplayName(PlaybackServiceUtil.getDisplayName());
                String author = sngName[0];
                if (TextUtils.isEmpty(author)) author = "未知歌手";
                String songTitle = sngName[1];
                String songName = author.concat(" - ").concat(songTitle);
                event.setResult(songName, PlaybackServiceUtil.getCurrentHashvalue(),
                        PlaybackServiceUtil.getCurrentMixId());
                break;
        }
    }

}
