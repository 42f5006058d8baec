package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.domain.func.topalbum.support.TopAlbumSupport;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.radio.event.RadioAlbumEvent;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.event.PlayerVisibilityEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.palette.PaletteResult;
import com.zaltatro.android.app.player.palette.PaletteTask;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.shortvideo.event.CCLyricRefreshEvent;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.ShortVideoNewLyricView;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.KuqunNavigator;
import com.zaltatro.common.base.FragmentCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.module.ModuleCallback;
import com.zaltatro.framework.module.ModuleLoader;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 135191141)
@FragmentConfig(mode = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerCallback,
        ListenPromptBarDelegate.PageResumeListener, FragmentCallback, RadioSongLoader.RadioSongLoadListener {

    private View contentView;
    private ViewGroup contentContainer;// 整个播放页的ContentView(包括statusbar)
    private PlayerPercentRelativeLayout.PreTouchListener preTouchListener;
    private PlayerPercentRelativeLayout percentLayout;
    private LyricSelectView lyricSelectView;
    private PlayerContract playerPresenter;
    int[] locationBuffer;
    private ArrayList<AuthorBaseInfo> authorInfos;
    private boolean lyricViewShown;

    public CtrlFuncView ctrlFuncView;
    public PlayerImageLayout imageLayout;

    private rx.l floatWindowManager;

    private boolean isPaused = false;
    private boolean hasInited = false;

    private int themeColor = 0; // 当前背景的主题颜色
    private int baseColor = -1;
    private int lastAuthorIndex = -1;
    private int lastIndex = -1;
    private TipPopup coverDelegate = null;
    private TipPopup lyricOffsetToast = null;
    private String currentPath = null;
    private boolean isForeground = false;

    private Bitmap blurredBitmap = null;

    private boolean isFirstShow = true;
    private boolean hasLoaded = false;

    private volatile boolean isDestroying = false;

    private final String instanceTag = String.valueOf(hashCode());

    /**
     * 歌词切换动画播放中
     */
    private boolean isLyricSwitching = false;

    public static boolean debugEnabled;

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getLyricHost().getLyricViewDelegate().setPageOffset(position);
        }

    }

    /**
     * 设置控件显示状态
     */
    private void updateLyricViewVisibility() {
        if (PlayerMenuFunctionHelper.isShowing()) {
            PlayerMenuFunctionHelper.getInstance().refreshMenuItems();
        }

        boolean isKgMusicPlaying = PlaybackServiceUtil.isKgMusicPlaying();
        boolean isLocalMusicPlaying = PlaybackServiceUtil.isLocalMusicPlaying();

        // While a lyric switch animation runs, both lyric areas are hidden (8 is View.GONE)
        // whatever the blur level. Event 32 is posted only when neither Kg nor local music is
        // playing.
        if (isLyricSwitching) {
            if (!isLocalMusicPlaying && !isKgMusicPlaying)
                PlayerEventBus.post(new LyricChangeEvent((short) 32));

            getLyricHost().setLyricVisibility(8, 8, false);
            if (getFuncHelper() != null) {
                EventBus.getDefault().post(new CCLyricRefreshEvent());
            }
            PlayerUtils.hideViews(new View[]{getLyricView()});
        } else {
            PlayerEventBus.post(new LyricChangeEvent((short) 33));

            PlayerScrollableController c = null;
            if (playerPresenter != null) {
                c = playerPresenter.getScrollableController();
            }

            // Blur levels other than 1 to 3 leave visibility unchanged, and only event 33 has been
            // posted.
            switch (PlayerSettings.blurLevel) {
                case 1:
                    getLyricHost().setLyricVisibility(View.VISIBLE, View.GONE, false);
                    PlayerUtils.hideViews(new View[]{getLyricView()});
                    if (c != null)
                        c.onNormalMode();
                    break;
                case 2:
                    if (!isLocalMusicPlaying && !isKgMusicPlaying) {
                        getLyricHost().setLyricVisibility(8, View.VISIBLE, false);
                    } else {
                        // For Kg music the short lyric shows when the song is known to have no
                        // lyric and none is loading, or when PlayerStateUtils reports the stored
                        // lyric state usable.
                        if (isKgMusicPlaying && ((hasNoLyric && !isLoadingLyric3)
                                || PlayerStateUtils.isLyricUsable(CommonStats.getInstance().get(41)))) {
                            getLyricHost().setLyricVisibility(8, View.VISIBLE, false);
                        } else {
                            getLyricHost().setLyricVisibility(8, 8, false);
                        }
                    }
                    PlayerUtils.hideViews(new View[]{getLyricView()});
                    if (c != null)
                        c.onShortMode();
                    break;
                case 3:
                    if (PlayerSettings.isAlbumStyle()) {
                        PlayerUtils.showViews(new View[]{getLyricView()});
                        getLyricHost().setLyricVisibility(8, 8, false);
                    } else {
                        PlayerUtils.hideViews(new View[]{getLyricView()});
                        getLyricHost().setLyricVisibility(0, 8, true);
                    }
                    break;
            }
        }

    }

    private void notifyLyricLoaded() {
        if (DebugLog.enabled) {
            DebugLog.debug("player.notify", "notifyLoadedLyricForNotPrepare");
        }
        // The flag is read when the task runs 500 ms later, not now, so the refresh is skipped if
        // loading has ended by then.
        ThreadUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isLoadingLyric3) {
                    updateLyricViewVisibility();
                }
            }
        }, 500);
    }

    private void handleLongAudio() {
        EventBus.getDefault().post(new TopAlbumSupport());
        // TopAlbumSupport is posted on every call, but the audio ad is stopped only during long
        // audio.
        if (LongAudioUtils.isLongAudioPlaying()) {
            stopAudioAd();
        }
    }

    private boolean isLoadingLyric2 = false;
    private boolean hasNoLyric = false;
    private volatile boolean isLoadingLyric3 = false;

    public boolean canShowLyric() {
        if (DebugLog.enabled)
            DebugLog.debug("zwkk", "" + isLyricSwitching + " " + isLoadingLyric2 + " " + hasNoLyric + " "
                    + (LyricManager.getInstance().getLyricData() != null));
        // The lyric counts as not showable during a switch or a load. Missing lyric data blocks it
        // only when hasNoLyric is also set, so null data alone still counts as showable.
        return !isLyricSwitching && !isLoadingLyric2
                && !(LyricManager.getInstance().getLyricData() == null && hasNoLyric);
    }

    private boolean isCurrentSongFavorite() {
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        long id = PlaybackServiceUtil.getCurrentSongId();
        // An empty hash means there is no current song to look up.
        if (TextUtils.isEmpty(hash))
            return false;
        try {
            long s = -1;
            Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            // Logged-out users (id 0), and users without the named type-2 list, are checked
            // against the list with id 1.
            if (UserPrefs.getUserId() == 0
                    || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1L);
            }
            if (playlist != null) {
                s = PlaylistSongDao.getSongId(playlist.getListId(), id, hash);
            }

            // Only a positive song id counts as a hit. Database errors are reported and count as
            // not favorite.
            return s > 0;
        } catch (Exception e) {
            DebugLog.error(e);
            AppUtils.onDatabaseError();
        }
        return false;
    }

    private void sendAudioListUpdate(boolean sendbroadcast, boolean sendAllBroadCast, int reMatch,
                                     boolean reProviceAudio) {
        if (sendbroadcast) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
            Message msg = getUiHandler().obtainMessage(38, Boolean.valueOf(true));
            // arg1 carries reMatch unchanged, and arg2 encodes reProviceAudio as 1 or 0.
            msg.arg1 = reMatch;
            msg.arg2 = reProviceAudio ? 1 : 0;
            msg.sendToTarget();
        } else {
            // Queued 19 messages are dropped before sending, so repeated calls collapse into one
            // pending refresh.
            getUiHandler().removeMessages(19);
            Message msg = getUiHandler().obtainMessage();
            msg.what = 19;
            getUiHandler().sendMessage(msg);
        }
    }

    public boolean isViewReady() {
        // Both the content view and the short lyric data must exist.
        return getContentView() != null && getShortLyricData() != null;
    }

    /**
     * 当前背景样式需要头像背景，且头像文件存在
     */
    boolean isAudioPlayable() {
        return PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.None
                && PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run
                && FileUtils2.exists(AvatarIpcFacade.getAvatarPath());
    }

    /**
     * 全屏或SoClip背景下，当前背景文件是否存在
     */
    boolean isLocalSongPlaying() {
        return (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.FullScreen
                || PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip)
                && !TextUtils.isEmpty(currentPath)
                && !"default_full_path".equals(currentPath) && FileUtils2.exists(currentPath);
    }

    /**
     * 添加到云同步
     */
    void addToCloud() {
        if (!PlaybackServiceUtil.isInitialized())
            return;

        String hash = PlaybackServiceUtil.getHashvalue();
        KGMusic m = KGMusicDao.getMusic(PlaybackServiceUtil.getCurrentSongId(), hash);
        KGMusicWrapper kgmw = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (m != null && (PlaybackServiceUtil.isKuqunPlaying() || KuqunManager.getInstance().isInKuqun())) {
            m.setFlag(8);
        }
        final List<KGMusic> songs = new ArrayList<>();
        // Source info is copied from the current wrapper only when both the wrapper and the
        // database row exist.
        if (kgmw != null && m != null) {
            m.setSourceInfo(kgmw.getSourceInfo());
        }
        songs.add(m);

        // Without a database row for the current song, nothing is synced.
        if (m == null) {
            return;
        }

        PlayerUtils.fillMusicFromCurrentWrapper(m);

        final Initiator initiator = MusicReporter.initiatorOf(kgmw, "PlayerPage");

        final CloudMusicModel model = new CloudMusicModel(true, true, null, instanceTag, false);
        model.setSyncNow(true);

        if (PlaybackServiceUtil.isKuqunPlaying()) {
            // In kuqun the source name must be set on the model before the add, so the add runs
            // inside the module callback. If the module fails to load, nothing is added.
            ModuleLoader.getInstance().load(new ModuleCallback() {
                @Override
                public void onLoaded(Object object) {
                    onKuqunLoaded((KuqunNavigator) object);
                }

                public void onKuqunLoaded(KuqunNavigator navigator) {
                    String from = navigator.getSourceName(PlaybackServiceUtil.getKuqunId());
                    model.setSource(from);
                    CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, songs, 0L,
                            new ActionCallback() {
                        @Override
                        public void onAction() {

                        }
                    }, model);
                }

                @Override
                public void onFailed(Object object) {
                }
            });
        } else {
            CloudPlaylistManager2.getInstance().addToCloud(getContext(),
                    initiator,
                    songs, 0L,
                    new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, model);
        }
    }

    private void openInnerFile() {
        if (!PlaybackServiceUtil.isInitialized())
            return;
        KGFile kgFile = PlaybackServiceUtil.getInnerKGFile();
        if (kgFile != null) {
            ConfirmDialogHelper.openWith(kgFile, this);
        }
    }

    public ShortVideoNewLyricView getShortVideoLyricView() {
        // Returns null when the contribute button is disabled or there is no video page. Callers
        // here check for null on every use.
        if (ContributeBtnManager.isEnabled()) {
            PlayerCCTabLayout playerVideoPage = getPlayerPages().getPlayerVideoPage();
            if (playerVideoPage != null) {
                return playerVideoPage.getLyricView();
            }
        }
        return null;
    }

    @Override //歌词换色
    public void onLyricColorChanged(final int color) {

        // The color is persisted before any view is updated.
        AudioEffectPreferences.getInstance().setLyricColor(color);

        PlayerEventBus.post(new LyricChangeEvent((short) 19, color));

        getLyricHost().getLyricViewDelegate().setHighLightColor(color);

        getLyricHost().getLyricViewDelegate().setFullScreenHighLightColor(color);

        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().setTextHighLightColor(color);
        }

        updateMenuColor(color);

        PlayerVisibilityEvent.refresh();
    }

    private void updateMenuColor(int color) {
        if (MenuHolder.isCreated()) {
            MenuHolder.getInstance().setThemeColor(color);
        }
    }

    private void applyLyricTextSize(float size) {

        // The size is stored in dip, and the views get pixels converted from it.
        AudioEffectPreferences.getInstance().setLyricTextSize(size);

        float px = PlayerUtils.dipToPixels(getContext(), size);

        // The event carries the pixel size truncated to an int, so 40.5 px becomes 40.
        EventBus.getDefault().post(
                new PlayerEvents.PlayerEvent((short) 29, (int) px));
        // At exactly 16 dip the short video view gets the mini size in px and a slide size fixed
        // at 15 dip. Other sizes set a single text size.
        if (16.0f == size) {

            if (getShortVideoLyricView() != null) {
                getShortVideoLyricView().setSlideMiniLyricTextSize(px);
                getShortVideoLyricView().setSlideLyricTextSize(PlayerUtils.dipToPixels(getContext(), 15));
            }
        } else {
            if (getShortVideoLyricView() != null) {
                getShortVideoLyricView().setTextSize(px);
            }
        }
        getLyricHost().getLyricViewDelegate().setTextSize(px);

        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().setTextSize(px);
        }
    }

    private void applyLyricSizes(float size1, float size2) {
        AudioEffectPreferences.getInstance().setFullScreenLyricTextSize(size1);
        AudioEffectPreferences.getInstance().setFullScreenSubLyricTextSize(size2);

        float px1 = PlayerUtils.dipToPixels(getContext(), size1);
        float px2 = PlayerUtils.dipToPixels(getContext(), size2);

        getLyricHost().getLyricViewDelegate().setFullScreenTextSizes(px1, px2);
    }

    private void syncLyricProgress() {
        // Lyric position is start offset plus playback position plus adjust and delay offsets. For
        // example, 0 + 60000 + 500 + 200 gives 60700.
        long currentTime = AvatarIpcFacade.getStartOffset() +
                PlaybackServiceUtil.getCurrentPosition() + AvatarIpcFacade.getAdjustOffset()
                + AvatarIpcFacade.getDelayOffset();
        LyricManager.getInstance().setPosition(currentTime);
        LyricManager.getInstance().refresh();
    }

    public void showLyricOffsetToast(long offset) {
        if (lyricOffsetToast == null) {
            lyricOffsetToast = new TipPopup(getActivity(), 1);
        }
        String str = "";

        if (lyricOffsetToast != null) {
            // The offset is in ms and shown in seconds without its sign, so 1500 shows "1.5" and
            // -2000 shows "2.0". Positive offsets use the prev text, negative ones the next text,
            // and 0 the recover text.
            if (offset == 0) {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_recover);
            } else if (offset > 0) {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_prev,
                        String.valueOf(Math.abs(offset / 1000.0f)));
            } else {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_next,
                        String.valueOf(Math.abs(offset / 1000.0f)));
            }

            // One popup is reused. While it is visible only its text changes, so it keeps its
            // position.
            if (lyricOffsetToast.isShowing()) {
                lyricOffsetToast.setText(str);
            } else {
                // The popup sits 25 px beyond the menu height from the seekbar.
                int offsetY = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_page_menu_height)
                        + 25;//菜单栏背景占的高度
                lyricOffsetToast.show(getContext(), ctrlFuncView.getSeekbar(),
                        (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
                        0, offsetY, str);
            }

        }
    }

    private void showSeekToast(long position) {
        if (coverDelegate == null) {
            coverDelegate = new TipPopup(getContext(), 1);
        }
        if (coverDelegate != null) {
            String str = DateUtils2.formatTime(getContext(), position);

            if (coverDelegate.isShowing()) {
                coverDelegate.setText(str);
            } else {
                // Unlike the lyric offset toast, this one also adds the status bar height.
                int offsetY = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_page_menu_height)
                        + 25 + DisplayUtils.getStatusBarHeight(getActivity());//菜单栏背景占的高度
                coverDelegate.show(getContext(), ctrlFuncView.getSeekbar(),
                        (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
                        0, offsetY, str);
            }

        }
    }

    /**
     * 准备同步歌词页面数据
     */
    private void syncLyricData() {
        // Sync data is prepared and broadcast only while the lyric is not showing.
        if (!this.isLyricShown()) {
            getLyricHost().getLyricViewDelegate().prepareSyncData();
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
        }
    }

    public boolean isLyricShown() {
        return getLyricHost().getLyricViewDelegate().isLyricShowing();
    }

    private void setBackgroundBitmap(Bitmap bitmap, boolean hasPaused) {

        getLyricHost().setBackgroundBitmap(bitmap, hasPaused);

        // State event 4 is posted only after the host holds the new bitmap.
        EventBus.getDefault().post(new PlayerStateEvent(4));
    }

    private void generatePalette(PaletteTask bt) {
        // Palette generation and the bitmap crop below run synchronously, so this must be called
        // from a worker thread. The events at the end are posted from that thread.
        AppUtils.ensureNotMainThread();
        boolean paletteIsKne = false;
        boolean isAvatar = bt.isAvatar;
        Bitmap bitmap = bt.bitmap;
        Bitmap bitmapfull = bt.fullBitmap;
        Palette.Swatch swatchbutton = null;
        Palette palette = null;

        PlayStateHolder.BackgroundStyle nameStyle = PlayerUtils.getBackgroundStyle();
        // Avatar colors apply only when the task holds an avatar and the current style is not an
        // avatar style. A transparent base color drops back to sampling the cover.
        if (!PlayerSettings.isAvatarStyle(nameStyle) && isAvatar) {
            paletteIsKne = true;
            if (DebugLog.enabled) {
                DebugLog.debug("zzk8", "getPaletteAsync AvatarUtils.AvatarType.None");
            }
            if ((PlayStateHolder.BackgroundStyle.Run) == nameStyle) {
                baseColor = Color.parseColor("#77b0d4");
            } else {
                baseColor = SkinManager2.getInstance().getColor(SkinColorType.PLAYERPAGE_CONTROL);
            }
            if (baseColor != Color.TRANSPARENT) {
                themeColor = BitmapUtil.getThemeColor(baseColor);
                // A transparent theme color is retried once from the adjusted base color, and that
                // result is kept even if it is still transparent.
                if (themeColor == Color.TRANSPARENT) {
                    themeColor = BitmapUtil.getThemeColor(BitmapUtil.adjustColor(baseColor, 1));
                }
            } else {
                paletteIsKne = false;
            }
        }
        // 未使用头像颜色时，从封面取色
        if (!paletteIsKne) {
            palette = Palette.generate(bitmap);
            palette.getLightMutedSwatch();

            int colorType = PreferenceManager2.getInstance().getPlayerColorType();

            // Preference values 1 to 6 pick the swatch, and any other value acts like 1. When the
            // chosen swatch is missing, the dark vibrant swatch is used instead.
            switch (colorType) {
                case 1:
                    swatchbutton = palette.getLightMutedSwatch();
                    break;
                case 2:
                    swatchbutton = palette.getMutedSwatch();
                    break;
                case 3:
                    swatchbutton = palette.getLightVibrantSwatch();
                    break;
                case 4:
                    swatchbutton = palette.getVibrantSwatch();
                    break;
                case 5:
                    swatchbutton = palette.getDarkMutedSwatch();
                    break;
                case 6:
                    swatchbutton = palette.getDarkVibrantSwatch();
                    break;
                default:
                    swatchbutton = palette.getLightMutedSwatch();
                    break;
            }

            if ((swatchbutton == null)) {
                swatchbutton = palette.getDarkVibrantSwatch();
                if (DebugLog.enabled) {
                    DebugLog.debug("PlayerFragment", "genPaletteAsync: getDarkVibrantSwatch bg color index:palette vibrantSwatch is null  new argb="
                            + (swatchbutton != null ? SkinColorUtils.colorToString(swatchbutton.getRgb()) : null));
                }
            }

            // Type 6 always takes this path, so its color comes from matchColorByImage even when a
            // dark vibrant swatch exists.
            if (swatchbutton == null || colorType == 6) {
                baseColor = BitmapUtil.matchColorByImage(bitmap, 1);
                themeColor = BitmapUtil.getThemeColor(baseColor);
                if (PlayerSettings.isAlbumStyle()) {
                    if (palette.getVibrantSwatch() != null) {
                        lastAuthorIndex = BitmapUtil.adjustColor(palette.getVibrantSwatch().getRgb(), 1);
                        lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
                    } else if (palette.getDarkMutedSwatch() != null) {
                        lastAuthorIndex = BitmapUtil.adjustColor(palette.getDarkMutedSwatch().getRgb(), 1);
                        lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
                    } else {
                        lastIndex = 0xff000000;
                    }
                } else {
                    lastAuthorIndex = baseColor;
                    lastIndex = themeColor;
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("PlayerFragment", "genPaletteAsync: matchColorByImage bg color index:palette vibrantSwatch is null  themeColor="
                            + SkinColorUtils.colorToString(baseColor) + " themeColor="
                            + SkinColorUtils.colorToString(baseColor));
                }
            } else {
                int bodyTextColor = swatchbutton.getRgb();
                baseColor = BitmapUtil.adjustColor(bodyTextColor, 1);
                if (DebugLog.enabled) {
                    int bodyColor = 0, titleColor = 0;
                    try {
                        bodyColor = swatchbutton.getBodyTextColor();
                        titleColor = swatchbutton.getTitleTextColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DebugLog.debug("PlayerFragment",
                            "genPaletteAsync: bg color index:palette=" + swatchbutton.getRgb()
                                    + " argb=" + SkinColorUtils.colorToString(swatchbutton.getRgb()) + " themeColor="
                                    + SkinColorUtils.colorToString(baseColor) + " getPlayerColorNearType="
                                    + (PreferenceManager2.getInstance().isPlayerColorNearType())
                                    + " playercolorType=" + colorType
                                    + " bodyTextColor=" + SkinColorUtils.colorToString(bodyColor)
                                    + " titleTextColor=" + SkinColorUtils.colorToString(titleColor));
                }
                // With the near-type preference, or a transparent swatch, the theme is derived
                // from the adjusted color. Otherwise the raw swatch color is used as it is.
                if (PreferenceManager2.getInstance().isPlayerColorNearType()
                        || swatchbutton.getRgb() == Color.TRANSPARENT) {
                    themeColor = BitmapUtil.getThemeColor(baseColor);
                } else {
                    themeColor = swatchbutton.getRgb();//实际色
                }

            }
        }
        // This runs after the cover branch and overwrites the lastAuthorIndex and lastIndex set
        // there, so this block decides their final values. The !paletteIsKne test also guards the
        // palette dereference, because palette stays null when avatar colors were used.
        if (PlayerSettings.isAlbumStyle() && !paletteIsKne) {
            if (palette.getVibrantSwatch() != null) {
                lastAuthorIndex = BitmapUtil.adjustColor(palette.getVibrantSwatch().getRgb(), 1);
                lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
            } else if (palette.getDarkMutedSwatch() != null) {
                lastAuthorIndex = BitmapUtil.adjustColor(palette.getDarkMutedSwatch().getRgb(), 1);
                lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
            } else {
                // Opaque black. lastAuthorIndex keeps whatever value it held before.
                lastIndex = 0xff000000;
            }
        } else {
            lastAuthorIndex = baseColor;
            lastIndex = themeColor;
        }
        // Scaling happens after lastIndex was copied, so lastIndex keeps the unscaled theme color
        // while PaletteResult and the control event get the color at 70%. Album_SQUARE_BIG is the
        // only album style left unscaled.
        if (PlayerSettings.isAlbumStyle() && PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG) {
            themeColor = SkinColorUtils.scaleColor(themeColor, 0.7f);
        }

        PaletteResult info = new PaletteResult();
        info.themeColor = themeColor;
        info.baseColor = baseColor;

        bt.result = info;

        PlayerEventBus.post(new PlayerColorEvent((short) 80, baseColor));

        EventBus.getDefault().post(new CtrlFuncView.ControlEvent((short) 2, themeColor));

        // 截取封面左下区域作为底部背景
        int boxW = bitmapfull.getWidth() / 5;
        int boxH = bitmapfull.getHeight() / 5;
        // Takes the fifth of the full cover that sits one fifth in from the left edge, in the
        // bottom row. For a 500x400 cover the box is x 100, y 320, size 100x80. Both sides must be
        // at least 5 px, or the width or height becomes 0 and createBitmap throws
        // IllegalArgumentException.
        blurredBitmap = Bitmap.createBitmap(bitmapfull, boxW, boxH * 4,
                boxW, boxH);
        EventBus.getDefault().post(new CtrlFuncView.ControlEvent((short) 3, blurredBitmap));

        PlayerEventBus.post(new RadioAlbumEvent((short) 5, blurredBitmap, baseColor));
    }

}
