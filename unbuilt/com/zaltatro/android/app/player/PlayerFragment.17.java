package com.zaltatro.android.app.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.player.comment.CommentController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.func.title.TitleFuncMainView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerVisibilityEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.cache.PlayIntentHandler;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.netmusic.radio.RunningMainFragment;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.android.share.countersign.event.CountersignEvent;
import com.zaltatro.common.base.PageHost;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@PageAnnotations(id = 135191141)
@FragmentConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerHost, PlayerPage,
        ListenPromptBarDelegate.PageResumeListener, PageHost,
        RadioSongLoader.RadioSongLoadListener {

    private PlayerController playerPresenter;

    SimilarSongTipsView similarSongTipsView;

    private TitleFuncView titleFuncView;

    private PlayerSwipeTabViewPagerLayout swipeTabLayout;

    private boolean isFirstLoad = false;

    public CtrlFuncView ctrlFuncView;

    public static CommentController commentController;

    public boolean isActive = false;

    public static boolean debugEnabled;

    private KeyValueStore appearCountCache;

    private volatile List<AuthorFollowEntity> authorFollowList;

    private LyricSelectView lyricSelectView;

    private Bitmap coverBitmap = null;

    private int pageMode = 1;

    private boolean isFirstShow = true;

    private boolean isMiniPlayer = false;

    /**
     * Shows the sharing promotion at most once. It skips when the countersign event was already
     * handled, while the lyric maker guide is pending, or in Run style.
     */
    private void showSharingView(boolean status) {
        if (status) {
            return;
        }
        if (SettingPreferences.getInstance().isPlayerWordLyricMakerGuide()) {
            return;
        }
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return;
        }
        if (SettingPreferences.getInstance().isPlayerSharingPromotionShowed()) {
            return;
        }
        // A ViewStub can be inflated only once. The stub and the inflated view are therefore
        // cached, and later calls reuse the view. A missing stub makes this a no-op.
        if (emptyViewStub == null) {
            emptyViewStub = (ViewStub) findViewById(com.zaltatro.android.remix.R.id.eaw);
            if (emptyViewStub == null) {
                return;
            }
        }
        if (sharingView == null) {
            sharingView = (PromotingSharingView) emptyViewStub.inflate();
        }

        if (sharingView.isShowing()) {
            return;
        }
        // Posted so the view has been laid out before it anchors to the target view. The "shown"
        // flag is stored only when the view reports a result.
        sharingView.post(new Runnable() {
            @Override
            public void run() {
                sharingView.show(findViewById(com.zaltatro.android.remix.R.id.cpk), new DataCallback2() {
                    @Override
                    public void onResult(Object o) {
                        SettingPreferences.getInstance().markPlayerSharingPromotionShowed();
                    }
                });
            }
        });
    }

    public void onEventMainThread(CountersignEvent countersignEvent) {
        showSharingView(countersignEvent.isHandled());
    }

    private ViewStub emptyViewStub = null;
    private PromotingSharingView sharingView = null;

    @Override
    public boolean isFragmentActive() {
        return showExtraInfo;
    }

    /**
     * Fixed order on the main looper: the new activity starts now, this page finishes without
     * animation at 700 ms, and running mode with its fragment starts at 1000 ms.
     */
    public void startAndFinish(final Intent intent) {
        startActivity(intent);
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithoutAnimation();
            }
        }, 700);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerPresenter.onEnterRunningMode();
                startFragment(RunningMainFragment.class, null, false);
            }
        }, 1000);
    }

    /**
     * True only when the function panel is on its first page and the swipe layout is on index 0.
     */
    public boolean isInMusicTab(){
        return getFuncDelegate().isOnFirstPage() && getSwipeLayout().getCurrentIndex() == 0;
    }

    public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
        if (event.getWhat() == 4) {
            switchLyricMode();
        }
    }

    private boolean autoPlay = true;

    /**
     * In a special radio, autoplay is always forced on and both arguments are ignored. Otherwise
     * only enabling can be blocked, by a blur level other than 2 (when checkSkinLevel is set) or
     * by long audio. Disabling always goes through. The field changes only when the delegate is
     * updated.
     */
    public void updateAutoPlay(boolean play, boolean checkSkinLevel) {
        if (PlaybackServiceUtil.isSpecialRadio()) {
            getDelegate().setAutoPlay(this, true);
            this.autoPlay = true;
            return;
        }

        if (checkSkinLevel && PlayerSettings.blurLevel != 2 && play) {
            return;
        }
        if(PlayerSettings.isLongAudio() && play){
            return;
        }
        getDelegate().setAutoPlay(this, play);
        this.autoPlay = play;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Run style enables autoplay without the blur check. Other styles disable it unless the blur
     * level is 2. At blur level 2 outside Run style, nothing changes.
     */
    private void updatePlayMode() {
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            updateAutoPlay(true, false);
        } else if (PlayerSettings.blurLevel != 2) {
            updateAutoPlay(false, true);
        }
    }

    /**
     * The expected index is 1 when the player is ready and the pager has exactly 3 pages, else 0.
     * Whenever the current index differs, the page returns to tab 0 and the music tab and title
     * icons are restored.
     */
    private void resetTabIndex(){
        boolean isVisible = ContributeBtnManager.isPlayerReady();
        if(swipeTabLayout != null){
            int currentStyle = isVisible && getSwipeLayout().getViewPagerCount() == 3? 1 : 0;
            if(swipeTabLayout.getCurrentIndex() != currentStyle) {
                swipeTabLayout.setCurrentTab(0, false);
                getMusicTabLayout().setVisibility(View.VISIBLE);
                playerPresenter.setMusicTabVisible(true);
                getTitleFuncView().setRightSettingIcon(0.0F);
                getTitleFuncView().setRightShareIcon(1.0F);
            }
        }
    }

    private PlayIntentHandler shortVideoController;

    private PlayIntentHandler.Callback shortVideoCallback2 = new PlayIntentHandler.Callback(){
        @Override
        public void onPlayRequested(String vstrId, boolean isDownloading, int mode) {
            handleShortVideo(vstrId, isDownloading, mode);
        }
    };

    private boolean isDownloading;
    private String currentLyricHash;

    /**
     * A missing controller stops everything, including the tab reset. Modes other than 0, 1 and 2
     * only reset the tab index.
     */
    private void handleShortVideo(String vstrId, boolean isDownloading, int mode){
        if(DebugLog.isDebug) {
            DebugLog.log("xtc_ShortVideoController", "updataShortVideo vstrId:" + vstrId + ",mode:" + mode  + ",isSvModeOpen" + PlayerSettings.isLongAudio());
        }
        SvPlayerController svController = getFuncHelper();
        if (svController == null) {
            return;
        }
        resetTabIndex();

        // In long audio the video is only muted and the cc state is reset. Otherwise the next
        // video plays on tab 9. The cc flag is always cleared.
        if(mode == 2){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
            }
            //判断是否是视听模式打开的
            if(PlayerSettings.isLongAudio()) {
                getFuncHelper().setMuted(true);
                if(PlayerSettings.isCcPlayFlag()){
                    PreferenceManager2.getInstance().resetCcPlayState();
                }
            }
            else {
                svController.playNext();
                svController.setTitle(vstrId);
                switchSvTab(true, false, 9);
            }
            svController.setTitle(vstrId);
            PlayerSettings.setCcPlayFlag(false);

        }
        else if( mode == 1){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
                PlayerSettings.setCcPlayFlag(false);
            }
            this.currentLyricHash = vstrId;
            this.isDownloading = isDownloading;
            svController.setLooping(true);
        }
        else if (mode == 0){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
            }
            int sourcePage = PlayerSettings.getCcPlaySource();
            getSwipeLayout().getCurrentIndex();
            // Tab of the short video list to open, by the page the play came from
            int detectPlayPage = 9;
            switch (sourcePage){
                case 4:
                    detectPlayPage = 8;
                    break;
                case 7:
                    detectPlayPage = 7;
                    break;
                case 12:
                    detectPlayPage = 3;
                    break;
                case 17:
                    detectPlayPage = 4;
                    break;
                case 18:
                    detectPlayPage = 5;
                    break;
            }
            // In long audio the controls are shown without starting the next video.
            if(PlayerSettings.isLongAudio()) {
                svController.setTitle(vstrId);
                svController.setControlsVisible(true, false);
                switchSvTab(true, false, detectPlayPage);
            }
            else {
                svController.playNext();
                svController.setTitle(vstrId);
                switchSvTab(true, false, detectPlayPage);
            }
            // The list opened from a source page does not loop, unlike mode 1.
            svController.setLooping(false);
            PlayerSettings.setCcPlayFlag(false);
        }
    }

    private Bundle savedState = null;

    /**
     * The bundle is printed when debug logging is on, so it must not be null then. Nothing is
     * handled until the player is ready.
     */
    private void checkShortVideo(Bundle bundle){
        if(DebugLog.isDebug){
            DebugLog.log("xtc_ShortVideoController","checkShortVideo fromNewBundle:"+ (savedState != null) +",bundle:" + bundle.toString());
        }

        if (!ContributeBtnManager.isPlayerReady()) {
            if(DebugLog.isDebug) {
                DebugLog.log("xtc_ShortVideoController", "checkShortVideo isSupportSvMode false");
            }
            return;
        }

        if(shortVideoController == null){
            shortVideoController = new PlayIntentHandler(shortVideoCallback2);
        }
        // A saved state takes precedence over the passed bundle, but only once. It is cleared so
        // later calls use their own bundle.
        if(savedState != null) {
            bundle = savedState;
            savedState = null;
        }
        shortVideoController.handleIntent(bundle,this);
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] kgSongs, int categoryId, int fmid, Channel channel) {
        // Null data and an empty song list show different messages. Nothing is queued in either
        // case.
        if (kgSongs == null) {
            showToast("获取歌手电台数据失败");
        } else if (kgSongs.length == 0) {
            showToast("该歌手电台中没有歌曲");
        } else {
            // 加载完歌曲数组后添加到播放队列
            Channel fmChannel = new Channel();
            fmChannel.setCategoryId(categoryId);
            fmChannel.setSourceType(fmid);
            fmChannel.setChannelName(playerPresenter.getChannelName());
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.setChannel(fmChannel, initiator);
            PlaybackServiceUtil.insertPlay(new KGMusicWrapper[]{WrapperSlot.wrap(kgSongs[0], initiator)});
            PlaybackServiceUtil.playAll(getContext(), kgSongs, -4L, initiator, this.getContext().getMusicFeesDelegate());
        }
    }

    @Override
    public void playSongsWithFees(KGSong[] songArr, long albumId, int fee_position) {
        // Null or empty arrays are ignored without feedback.
        if (songArr == null || songArr.length == 0) return;
        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playAllWithFees(getContext(), songArr, 0, -3L, initiator, this.getContext().getMusicFeesDelegate(), albumId, fee_position);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    public void onEventMainThread(MvStateEvent event) {
        // Reacts only when the event's mix id matches the current song. With no current song, the
        // event is ignored.
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        if (kgSong != null && kgSong.getMixId() == event.mixId) {
            refreshMvEntrance();
            stopAudioAd();
        }
    }

    static class FragmentReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a registered receiver does not keep the fragment alive.
         */
        private final WeakReference<PlayerFragment> fragmentRef;

        public FragmentReceiver(PlayerFragment playerFrag, String tag) {
            fragmentRef = new WeakReference<PlayerFragment>(playerFrag);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public boolean isSwipeLocked() {
        // Swiping is locked while initParams reports false. The swipe layout must already exist.
        return !swipeTabLayout.initParams();
    }

    private void traceSingerPhoto(String songUrl) {
        // Traces only local custom singer photo files (no http URL) in FullScreen style while
        // extra info is shown.
        if (!showExtraInfo || TextUtils.isEmpty(songUrl) || !songUrl.contains("customsingerphoto")
                || songUrl.startsWith("http")
                || PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.FullScreen) {
            return;
        }
        BackgroundServiceUtil.trace(com.zaltatro.framework.statistics.easytrace.task.SingerPhotoTraceTask.create(getContext(), PlaybackServiceUtil.getCurrentHash(), PlaybackServiceUtil.getArtistName(), FileUtils2.getFileName(songUrl)));
    }

    private View emptyView = null;

    /**
     * The share position guide is shown once and never in Run style. Once the view is found it is
     * cached until it hides.
     */
    private void showTipView() {

        if (SettingPreferences.getInstance().isPlayerNewSharePositionGuideShowed()) {
            return;
        }
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return;
        }
        if (emptyView == null) {
            emptyView = findViewById(com.zaltatro.android.remix.R.id.e1q);
        }

        emptyView.setVisibility(View.VISIBLE);

        // A click listener makes the view clickable, so taps on it are consumed instead of
        // reaching views underneath.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // After 5 s the tip hides and the guide is marked as shown. The reference is dropped so
        // the view is looked up again next time.
        emptyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTipViewVisible(false, false);
                emptyView = null;
            }
        }, 5000);
    }

    private void setTipViewVisible(boolean state, boolean remarkAsWaitForBtn) {

        if (emptyView != null) {
            emptyView.setVisibility(state ? View.VISIBLE : View.GONE);
        }

        // The guide is marked shown only on a hide that is not waiting for the button.
        if (!state && !remarkAsWaitForBtn) {
            SettingPreferences.getInstance().markPlayerNewSharePositionGuideShowed();
        }
    }

    /**
     * On resume the palette changes only in a special radio. From events it always changes.
     */
    private void updateSpecialRadioMode(final boolean fromResume) {
        if (fromResume) {
            if (PlaybackServiceUtil.isSpecialRadio()) {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode fromResume 1" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
                }
                generatePalette(PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode fromResume 2" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
                }
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode onEventMainThread 3" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
            }
            generatePalette(PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG);
        }
    }

    private void refreshPlayerState() {
        // Mini player mode starts for a special radio in long audio that was not opened by a cc
        // play. After leaving the special radio, the short video tab is switched once and the flag
        // resets. The state refresh runs in every case.
        if(PlaybackServiceUtil.isSpecialRadio()){
            if(PlayerSettings.isLongAudio()){
                if(!PlayerSettings.isCcPlayFlag()){
                    isMiniPlayer = true;
                }
            }
        }
        else {
            if(isMiniPlayer) {
                isMiniPlayer = false;
                switchSvTab(true, true, 9);
            }
        }
        playerPresenter.refreshState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Lyric views are told about the multi-window change through the player event bus.
        PlayerEventBus.post(new LyricChangeEvent((short) 18));
    }

    public void resetTitleFunc() {
        getTitleFuncView().resetMainView();
    }

    public void onEventMainThread(PlayerVisibilityEvent event) {
        if (null == event) {
            return;
        }
        // Ignored while extra info is hidden. When visible, the title function view is reset.
        if (!showExtraInfo)
            return;
        else if (!event.isVisible()) {
            // The daily tip is shown only when the page was opened from the bar, config SO is 1,
            // lyrics are not full screen, and the queue is non-empty and unrestricted. Showing it
            // disables both the top and bar tips.
            if (null != getArguments() && getArguments().getBoolean("player_from_bar", false)) {
                if (ConfigManager.getInstance().getInt(ConfigKeys.SO, 1) == 1 && !isFullLyricMode() && PlaybackServiceUtil.getQueueSize() > 0 && !PlaybackServiceUtil.isQueueRestricted()) {
                    if (PlayerSettings.shouldShowDailyTip()) {
                        getTitleFuncView().onTopPlayerHidden();
                        PlayerSettings.setToastShown(true);
                        PreferenceManager2.getInstance().setPlayerTopTipEnabled(false);
                        PreferenceManager2.getInstance().setPlayerBarTipEnabled(false);
                    }
                }
            }
        } else {
            resetTitleFunc();

        }
    }

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getMusicTabLayout().getLyricViewDelegate().setPageOffset(position);
        }
    }

    public void cancelPendingMessage() {
        // Safe to call before the handler exists. Only message 87 is removed.
        if (getPlayerHandler() != null) {
            getPlayerHandler().removeMessages(87);
        }
    }

    public void notifyTitleRefresh() {
        EventBus.getDefault().post(new TitleFuncMainView.TitleEvent((short) 1));
    }

    public void recordSongAppear(String songKey) {
        // The cache is opened lazily and reused.
        if (appearCountCache == null) {
            appearCountCache = KeyValueStore.get(getContext(), "acache_song_appear_count");
        }
        // The stored counts are cleared once a day
        long countStartTime = PreferenceManager2.getInstance().getSongAppearCountTime();
        // The counts reset after 24 h (86400000 ms) from the stored start time. A new start time
        // is recorded whenever the day count is 0.
        if (System.currentTimeMillis() - countStartTime >= 86400000L) {
            PreferenceManager2.getInstance().setSongAppearDayCount(0);
            appearCountCache.clear();
        }
        if (PreferenceManager2.getInstance().getSongAppearDayCount() == 0) {
            PreferenceManager2.getInstance().setSongAppearCountTime(System.currentTimeMillis());
        }
        // Counts are a JSON map of key to int. For example, {"a":2} becomes {"a":3} after
        // recordSongAppear("a"), and a new key starts at 1. Unparsable JSON is logged, and the
        // count is not saved.
        try {
            String savedJson = appearCountCache.getAsString("key_song_appear_count");
            Map map = new HashMap<>();
            if (savedJson != null && !TextUtils.isEmpty(savedJson)) {
                map = JsonHelper.toMap(new JSONObject(savedJson));
            }
            if (map.containsKey(songKey)) {
                map.put(songKey, ((Integer) map.get(songKey)).intValue() + 1);
            } else {
                map.put(songKey, 1);
            }
            String json = new Gson().toJson(map);
            appearCountCache.put("key_song_appear_count", json);
            onSongCountSaved();
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logException(e);
        }
    }

    @Override
    public boolean canVerticalSliding() {
        // Run style always allows vertical sliding. Other styles defer to the base class.
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return true;
        }
        return super.canVerticalSliding();
    }

    private void onSongCountSaved() {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return this;
    }

    @Override
    public String getIdentifier() {
        return "播放页";
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public int getThisPage() {
        return 4;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isKGFragmentLifeCycleDelay() {
        return true;
    }

    @Override
    public void onRelease() {
    }

}
