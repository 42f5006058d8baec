package com.zaltatro.android.app.player;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerDownloadButtonView;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.app.player.lyric.LyricResult;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.kuqun.kuqunMembers.util.KuqunMemberHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.helper.ThemeHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.base.PageTagProvider;
import com.zaltatro.common.base.page.PageId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.event.fee.FeeEvent;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.skinpro.util.SkinConstants;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.report.SkinErrorReporter;
import com.zaltatro.common.skinpro.style.SkinStyleHelper;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.common.utils.stacktrace.TraceHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.playstate.listener.PlayStateNotifier;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.util.RadioPlayerUtils;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@PageId(value = 135191141)
@FragmentConfig(value = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerStateListener, ListenPromptBarDelegate.PageResumeListener,
        PageTagProvider, RadioSongLoader.RadioSongLoadListener {

    public static boolean debugEnabled;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup rootLayout;

    private ArrayList<AuthorBaseInfo> authorInfoList;
    private KeyValueStore appearCountCache;

    public CtrlFuncView ctrlFuncView;
    private FontDownloader fontPresenter;
    public PlayerImageLayout imageLayout;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    public boolean isViewReady = false;
    private boolean isPaused = false;
    private TipPopup tipPopup = null;
    private boolean hasPendingUpdate = false;
    private boolean hasLoadedLyric = false;
    private boolean isFirstEnter = true;
    private PlayStateNotifier.Listener playStateListener = new PlayStateNotifier.Listener() {};

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment reachable.
     */
    public static class PlayerRefHandler extends TraceHandler {
        public final WeakReference<PlayerFragment> fragmentRef;

        public PlayerRefHandler(PlayerFragment playerFragment) {
            fragmentRef = new WeakReference<>(playerFragment);
        }
    }

    /**
     * Runs on the looper it is given. Messages are dropped once the fragment is collected or no
     * longer alive.
     */
    static class PlayerMessageHandler extends TraceHandler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public PlayerMessageHandler(Looper looper, PlayerFragment playerFragment) {
            super(looper);
            fragmentRef = new WeakReference<>(playerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayerFragment playerFragment = fragmentRef.get();
            // Every case dereferences playerFragment, so this guard must stay first.
            if (playerFragment == null || !playerFragment.isAlive()) return;

            switch (msg.what) {
                case 5:
                    int openfrom = msg.arg1;
                    KGMusic musicForOpenFrom = (KGMusic) msg.obj;
                    String playedHash4PlayerFragment = musicForOpenFrom.getHash();
                    // A stale request is skipped: the comment page opens only if the song's hash
                    // is non-empty and still matches the track now playing.
                    if (!TextUtils.isEmpty(playedHash4PlayerFragment) && playedHash4PlayerFragment.equals(PlaybackServiceUtil.getCurrentHashvalue())) {
                        playerFragment.openSongComment(musicForOpenFrom, openfrom);
                    }
                    break;
                case 2:
                    LyricFetcher wordhighLightApi = new LyricFetcher(playerFragment.getContext());
                    LyricResult lryric = wordhighLightApi.fetch(PlaybackServiceUtil.getCurrentHashvalue(), PlaybackServiceUtil.getDisplayName());
                    // Any older pending lyric result is dropped first, so only the latest fetch
                    // reaches message 56.
                    playerFragment.getRefHandler().removeMessages(56);
                    playerFragment.getRefHandler().obtainMessage(56, lryric).sendToTarget();
                    break;
                case 7:
                    playerFragment.waitForFragmentFirstStart();
                    playerFragment.countSongAppear(String.valueOf(PlaybackServiceUtil.getHashvalue()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Instruction handler keyed by the given name. It holds the fragment weakly and ignores
     * instructions after the fragment is gone or no longer alive.
     */
    public static class PlayerInstructionHandler extends InstructionHandler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public PlayerInstructionHandler(String str, PlayerFragment playerFragment) {
            super(str);
            fragmentRef = new WeakReference<>(playerFragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            PlayerFragment playerFragment = fragmentRef.get();
            if (playerFragment == null || !playerFragment.isAlive()) return;

            switch (instruction.type) {
                case 32: {
                    KGMusicWrapper wrapperForAlbum = PlaybackServiceUtil.getAlbumWrapper();
                    if (wrapperForAlbum != null) {
                        // Each remove-then-obtain pair keeps at most one pending message of a
                        // kind, so bursts of instructions collapse into the latest payload.
                        playerFragment.getRefHandler().removeMessages(25);
                        playerFragment.getRefHandler().obtainMessage(25, wrapperForAlbum).sendToTarget();
                    }
                    break;
                }
                case 50: {
                    KGMusicWrapper wrapperForInfo = PlaybackServiceUtil.getInfoWrapper();
                    if (wrapperForInfo != null) {
                        playerFragment.getRefHandler().removeMessages(50);
                        playerFragment.getRefHandler().obtainMessage(50, wrapperForInfo).sendToTarget();
                    }
                    break;
                }
                case 6: {
                    KGMusicWrapper[] wrappersForPlay;
                    int pos = 0;

                    if (PlaybackServiceUtil.isKuqunPlaying()
                            || KuqunMemberHelper.isInKuqun()) {
                        wrappersForPlay = PlaybackServiceUtil.getKuqunPlayHistory();
                    } else {

                        if (PlaybackServiceUtil.isPlayChannelMusic())
                            wrappersForPlay = PlaybackServiceUtil.getChannelQueue();
                        else if (PlaybackServiceUtil.isSpecialRadioPlaying()) {
                            wrappersForPlay = PlaybackServiceUtil.getSpecialRadioQueue();
                            pos = RadioPlayerUtils.findCurrentMusicIndex(wrappersForPlay);
                        } else {
                            wrappersForPlay = PlaybackServiceUtil.getQueueWrapper();
                            pos = PlaybackServiceUtil.getPlayPos();
                        }
                    }

                    playerFragment.getRefHandler().removeMessages(8);
                    // arg2 is fixed at -1. Only pos and the wrapper array carry data.
                    playerFragment.getRefHandler().obtainMessage(8, pos, -1, wrappersForPlay).sendToTarget();
                    break;
                }
                case 38: {
                    // This value is forwarded both to instruction 24, which decodes it as a file
                    // path, and to the recommend blur background.
                    final String newButtonColor = AvatarIpcFacade.getAvatarUrl();
                    removeInstructions(24);
                    obtainInstruction(24, newButtonColor).send();
                    if (playerFragment.swipeTabLayout != null) {
                        playerFragment.swipeTabLayout.setRecommendBlurBg(newButtonColor);
                    }
                    break;
                }
                case 24: {
                    Bitmap coverBmp = null;

                    try {
                        // The image is decoded at most screen-width square. Null, empty or
                        // undecodable input falls back to the default album drawable.
                        if (instruction.data != null && !TextUtils.isEmpty((String) instruction.data)) {
                            int screenW = DisplayUtils.getScreenWidth(playerFragment.getContext());
                            coverBmp = BitmapUtil.decodeFile((String) instruction.data, screenW, screenW);
                        }

                        if (coverBmp == null || BitmapHelper.isInvalid(coverBmp)) {
                            coverBmp = BitmapHelper.decodeResource(playerFragment.getResources(), R.drawable.widget1_default_album);
                        }
                        final int px = playerFragment.getResources().getDimensionPixelSize(R.dimen.player_queue_list_icon_size);

                        final Bitmap normalBg = BitmapUtil.createBorderBitmap(coverBmp, px, px,
                                playerFragment.getResources().getDimensionPixelSize(R.dimen.player_queue_list_icon_border_size),
                                Color.WHITE);

                        // coverBmp is recycled only after the bordered copy has been built from
                        // it; recycling it any earlier would hand a recycled bitmap to
                        // createBorderBitmap. Whether the default drawable or the decoded file was
                        // used, this instance is not touched again.
                        if (coverBmp != null) coverBmp.recycle();

                        final Bitmap _normalBg = normalBg;

                        playerFragment.getRefHandler().removeMessages(9);
                        playerFragment.getRefHandler().obtainMessage(9, _normalBg).sendToTarget();

                    } catch (OutOfMemoryError e2) {
                        DebugLog.printException(e2);
                    }
                    break;
                }
                case 64: {
                    playerFragment.reportSongTrace((Boolean) instruction.data);
                    break;
                }
                case 65: {
                    boolean canSetNewCover = false;
                    Bundle b = instruction.getBundle();

                    // The listener is added back below only if the custom skin could not be applied
                    SkinManager.getInstance().removeSkinChangeListener(playerFragment.skinCallback);
                    String filePath = b.getString("path");
                    ThemeHelper helper = new ThemeHelper(playerFragment.getContext());
                    // The custom skin is set before the bitmap is loaded, so it stays selected
                    // even when loading or applying fails.
                    SkinStyleHelper.getInstance().setCurrentSkin(SkinConstants.CUSTOM_SKIN_PREFIX + "3", 3);
                    Bitmap bmp = helper.loadBitmap(filePath);
                    if (bmp != null && !bmp.isRecycled()) {
                        ThemeItem ti = helper.createThemeItem("\u81ea\u5b9a\u4e49");
                        // Integer.MAX_VALUE - 1 is 2147483646, one below the largest int order
                        // value.
                        ti.setOrder(Integer.MAX_VALUE - 1);

                        SkinErrorReporter.report("\u4e00\u952e\u6362\u80a4", "\u64ad\u653e\u9875", false);
                        if (helper.applyTheme(playerFragment.getContext(), ti, bmp, 3) != null) {
                            canSetNewCover = true;
                        }
                    }
                    if (!canSetNewCover) {
                        SkinManager.getInstance().addSkinChangeListener(playerFragment.skinCallback);
                    }

                    // arg1 is 1 only when applyTheme returned non-null, otherwise 0. The original
                    // bundle, including "path", travels with the message.
                    playerFragment.getRefHandler().removeMessages(82);
                    Message m = playerFragment.getRefHandler().obtainMessage();
                    m.what = 82;
                    if (!canSetNewCover) m.arg1 = 0;
                    else m.arg1 = 1;
                    m.setData(b);
                    m.sendToTarget();

                    break;
                }

                case 52: {
                    // With no current song, canPlay stays true and vipOnly stays false. vipOnly is
                    // only evaluated when the song cannot be played.
                    boolean vipOnly = false;

                    boolean canPlay = true;
                    KGSong currSong = PlaybackServiceUtil.getCurKGSong();
                    String hash = PlaybackServiceUtil.getCurrentHashvalue();
                    long fileSize = PlaybackServiceUtil.getCurrentFileSize();

                    if (currSong != null) {
                        if (TextUtils.isEmpty(currSong.getFeeInfo())) {
                            // The fee lookup runs as a task. canPlay below is still computed from
                            // whatever fee info the song holds right now, which may be empty.
                            FeesManager.getInstance()
                                    .createTask(currSong).execute(false, new FeesManager.FeeCallback(false));
                        }
                        if (TextUtils.isEmpty(currSong.getFeeInfo()) && PlayerFragment.debugEnabled)
                            EventBus.getDefault().post(new FeeEvent(FeeEvent.TYPE_NO_FEE_INFO));

                        canPlay = MusicFeeUtils.canPlay(FeeInfoFactory.buildFeeSongBean(currSong));

                        if (!canPlay) {
                            vipOnly = MusicFeeUtils.isVipOnly(FeeInfoFactory.buildFeeSongBean(currSong));
                        }
                    }

                    boolean existLocal = false;

                    // A local copy counts only if the file exists on disk and is either outside
                    // the kgm family or kgm playback is supported.
                    for (KGFile kgFile : FileQuery.queryFiles(fileSize, hash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())) {
                        if (FileUtils2.isExist(kgFile.getFilePath())
                                && (FeeGate.isKgmSupported()
                                || !ScanFilterUtil.isKgmFamily(kgFile.getFilePath()))) {
                            existLocal = true;
                            break;
                        }
                    }

                    boolean existCloud =
                            MusicCloudManager.getInstance().isWrapperInCloud(PlaybackServiceUtil.getCurKGMusicWrapper(), true);
                    // The button is treated as playable when fee rules allow it or a cloud copy
                    // exists, even if the fee check failed.
                    EventBus.getDefault().post(new PlayerDownloadButtonView.DownloadEvent((short) 1, existLocal, canPlay || existCloud,
                            vipOnly));
                    break;
                }
                case 49: {
                    playerFragment.saveSingerPhoto();
                    break;
                }
                // arg1 is 1 when the current song is a favorite and 0 otherwise. instruction.arg
                // is passed through unchanged.
                case 1: {
                    if (playerFragment.isCurrentSongFavorite()) {
                        playerFragment.getRefHandler().removeMessages(1);
                        playerFragment.getRefHandler().obtainMessage(1, 1, 0,
                                instruction.arg).sendToTarget();
                    } else {
                        playerFragment.getRefHandler().removeMessages(1);
                        playerFragment.getRefHandler().obtainMessage(1, 0, 0,
                                instruction.arg).sendToTarget();
                    }
                    break;
                }
                case 3: {
                    // Instructions 3 and 2 both post message 4, differing only in the flag: true
                    // for 3, false for 2.
                    playerFragment.getRefHandler().removeMessages(4);
                    playerFragment.getRefHandler().obtainMessage(4, Boolean.valueOf(true)).sendToTarget();
                    break;
                }
                case 2: {
                    playerFragment.getRefHandler().removeMessages(4);
                    playerFragment.getRefHandler().obtainMessage(4, Boolean.valueOf(false)).sendToTarget();
                    break;
                }
                // Self-rescheduling progress loop, with the delay taken from updateProgress. It
                // ends once hasLoadedLyric is true, playback is not initialized or the context is
                // gone. Otherwise it also ends when paused with a real total time shown, or when
                // paused with no current wrapper.
                case 4:
                    if (PlaybackServiceUtil.isInitialized()
                            && playerFragment.getContext() != null
                            && !playerFragment.hasLoadedLyric) {
                        long mSeekTime = playerFragment.getCtrlFuncView().updateProgress();
                        refreshLyricMessage();

                        boolean isPlaying = PlaybackServiceUtil.isPlaying();
                        Resources resource = playerFragment.getResources();
                        String slidertimeString = playerFragment.getCtrlFuncView().getTotalTimeTvStr();
                        String defString = resource
                                .getString(R.string.player_seeker_time_def);
                        boolean isNotEmpty = !(TextUtils
                                .isEmpty(slidertimeString)
                                || TextUtils.equals(playerFragment.getCtrlFuncView().getTotalTimeTvStr(),
                                defString));
                        // Keep refreshing while playing, or while the total time is still unknown
                        if (isPlaying
                                || !(isNotEmpty || PlaybackServiceUtil.getCurKGMusicWrapper() == null)) {
                            removeInstructions(4);
                            sendEmptyInstructionDelayed(4, mSeekTime);
                        }
                    }
                    break;
                // Photo rotation loop, every 15000 ms (15 s). It reposts itself while the fragment
                // is active even when nothing is playing, so rotation resumes without a new
                // trigger. The broadcast goes out only for the FullScreen and SoClip styles.
                case 5: {

                    if (playerFragment.isFragmentActive()
                            && PlaybackServiceUtil.isPlaying() && playerFragment.isPlayerFragmentShowing() && !playerFragment.isPlayerFragmentScrolling()) {
                        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.FullScreen || PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip) {
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO"));
                        } else {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("zlx_album", "当前写真模式不需要轮播图片");
                            }
                        }
                    }

                    if (playerFragment.isFragmentActive()) {
                        removeInstructions(5);
                        sendEmptyInstructionDelayed(5, 15000L);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Message 81 is queued only if none is pending, so repeated progress ticks never stack
         * duplicates. When the short-video mode, long-audio setting or active fragment condition
         * fails, any pending 81 is cancelled.
         */
        private void refreshLyricMessage() {
            PlayerFragment playerFragment = fragmentRef.get();
            if (playerFragment == null || !playerFragment.isAlive()) return;

            PlayerRefHandler refHandler = playerFragment.getRefHandler();
            if (refHandler == null) return;
            if (SvModeUtils.isSupportSvMode() && PlayerSettings.isLongAudioEnabled() && playerFragment.isFragmentActive()) {
                if (!refHandler.hasMessages(81)) {
                    refHandler.sendEmptyMessage(81);
                }
            } else {
                refHandler.removeMessages(81);
            }
        }
    }

    /**
     * Forwards the music tab page offset to the lyric view delegate.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getMusicTabLayout().getLyricViewDelegate().onPageOffsetChanged(position);
        }
    }
}
