package com.zaltatro.android.app.player;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.config.PlayerStateCallback;
import com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager;
import com.zaltatro.android.app.player.domain.dlna.DlnaPlayerManager;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.AuthorStateEvent;
import com.zaltatro.android.app.player.event.FlashRequestEvent;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.module.font.FontDownloadContract;
import com.zaltatro.android.app.player.module.font.FontListContract;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.MusicPackageContract;
import com.zaltatro.android.app.player.shortvideo.util.ShortVideoUtil;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.widget.AuthorFollowDialog;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.event.FollowedSingersEvent;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerItem;
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerInfoProtocol;
import com.zaltatro.common.base.FragmentCallback;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.avatar.cache.AvatarSingerCache;
import com.zaltatro.framework.common.utils.NetworkHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackModeUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播放器页面
 */
@FragmentId(135191141)
@FragmentConfig(0)
public class PlayerFragment extends KGLazyFragment implements FontDownloadContract.FontDownloadView,
        FontListContract.FontListView, PlayerViewProvider, PlayerPageCallback,
        MusicPackageContract.PageResumeListener, FragmentCallback,
        RadioSongLoader.RadioSongLoadListener {

    /**
     * This is static, so it is shared by every PlayerFragment instance.
     */
    public static boolean debugEnabled;

    private PlayerPercentRelativeLayout.PreTouchListener swipeTabListener;

    private PlayerRefHandler playerHandler;

    private PlayerInstructionHandler audioIdInstructor;

    private FragmentReceiver playStateReceiver;

    private PlayerContract playerPresenter;

    private NetworkHelper networkHelper;

    /**
     * The field is volatile so a reference set on another thread is seen by the event handlers.
     * Those handlers mutate its entries in place.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;

    private AuthorFollowDialog authorFollowAdapter;

    public CtrlFuncView ctrlFuncView;

    public PlayerImageLayout playerImageLayout;

    private PlayerFloatAdLayout floatAdLayout;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;

    public boolean isActive = false;

    private String currentPath = null;

    private int authorTabMode = 1;
    private boolean isAutoScroll = true;
    /**
     * This is fixed at construction from the identity hash code and passed to the receiver to tag
     * this instance.
     */
    private final String instanceTag = String.valueOf(hashCode());

    private String currentSongInfo = "";

    private Bundle savedState = null;

    /**
     * This forwards pager position changes to the lyric view delegate of the music tab layout.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int position) {
            PlayerFragment.this.getMusicTabLayout().getLyricViewDelegate().onPageSelected(position);
        }

    }

    /**
     * This only acts when the author list is null or empty and the network is available; otherwise
     * it does nothing. A null wrapper still schedules message 64 but skips the singer request.
     * Null singer items are skipped. The collected ids are cached under the song id, hash and
     * singer name whenever the request returns a non-null list, even if every item was null and
     * the id list is empty.
     */
    private void loadSingerInfo(List<AuthorFollowEntity> list, KGMusicWrapper wrapper) throws Exception {
        // 作者列表为空且有网络时，重新获取歌手信息
        if ((list == null || list.size() == 0) && NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
            // Any pending message 64 is removed before a new one is sent. Repeated calls therefore
            // leave exactly one message queued, and each call restarts the 2000 ms delay.
            playerHandler.removeMessages(64);
            playerHandler.sendEmptyMessageDelayed(64, 2000L);
            if (wrapper != null) {
                SingerInfoProtocol.Request request = new SingerInfoProtocol.Request(wrapper.getSongId(),
                        wrapper.getSongHash(), wrapper.getSingerName());
                List<SingerItem> singers = SingerInfoProtocol.request(request.songHash,
                        request.singerName, request.songId);
                List<Integer> singerIds = new ArrayList<>();
                if (singers != null) {
                    for (SingerItem item : singers) {
                        if (item == null) {
                            continue;
                        }
                        AuthorFollowEntity entity = new AuthorFollowEntity();
                        entity.authorId = item.singerId;
                        entity.authorName = item.singerName;
                        singerIds.add(Integer.valueOf(item.singerId));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(entity);
                    }
                    AvatarSingerCache.saveSingerIds(wrapper.getSongId(), wrapper.getSongHash(), singerIds,
                            wrapper.getSingerName());
                }
            }
        }
    }

    /**
     * Only events with what == 1 are handled. Position 0 turns the lyric offset on. Position 1
     * turns it off and notifies the swipe presenter, but only when short video is enabled and the
     * pager has exactly three pages. All other positions are ignored.
     */
    public void onEventMainThread(PlayerSwipeTabViewPagerLayout.PageEvent event) {
        // This returns early once the view is gone, because the handling below reaches into view
        // layouts.
        if (getView() == null) {
            return;
        }
        if (event.getWhat() == 1) {
            PlayerMusicTabLayout layout = getMusicTabLayout();
            if (layout != null) {
                // Argument 0 is cast to Integer and unboxed, so a null or non-Integer argument
                // throws here.
                int position = (Integer) event.getArgument(0);
                if (position == 0) {
                    layout.setLyricOffset(true);
                } else {
                    PlayerSwipeTabViewPagerLayout tabLayout = this.swipeTabLayout;
                    boolean hasThreePages = ShortVideoUtil.isEnabled() && tabLayout != null
                            && tabLayout.getViewPagerCount() == 3;
                    if (position == 1 && hasThreePages) {
                        layout.setLyricOffset(false);
                        playerPresenter.getSwipePresenter().onPageSelected();
                    }
                }
            }
        }
    }

    /**
     * This updates the state of the first entity whose id matches; later duplicates keep their old
     * state. The presenter is refreshed only when a match was found. A null or empty list is
     * ignored.
     */
    public void onEventMainThread(AuthorStateEvent event) {
        if (CollectionUtils.isEmpty(authorFollowList)) {
            if (DebugLog.isDebug) {
                DebugLog.d("PlayerFragment", "onEventMainThread: cur author list is null");
            }
            return;
        }
        boolean changed = false;
        for (AuthorFollowEntity entity : authorFollowList) {
            if (entity != null && entity.authorId == event.authorId) {
                entity.state = event.state;
                changed = true;
                break;
            }
        }
        if (changed) {
            playerPresenter.updateAuthorList(authorFollowList);
        }
    }

    /**
     * The entity id is widened to long to key the followed-singer map. Entities with no entry keep
     * their current follow status. The dialog's adapter is refreshed before the presenter.
     */
    public void onEventMainThread(FollowedSingersEvent event) {
        if (event != null && event.followedSingers != null && authorFollowList != null) {
            for (AuthorFollowEntity entity : authorFollowList) {
                if (entity != null) {
                    FollowedSingerInfo info = event.followedSingers.get((long) entity.authorId);
                    if (info != null) {
                        entity.followStatus = info.getFollowStatus();
                    }
                }
            }
            // A local copy is taken so the null checks and the following use read the same
            // reference.
            AuthorFollowDialog authorFollowAdapter = this.authorFollowAdapter;
            if (authorFollowAdapter != null && authorFollowAdapter.getAdapter() != null) {
                this.authorFollowAdapter.getAdapter().notifyDataSetChanged();
            }
            playerPresenter.updateAuthorList(authorFollowList);
        }
    }

    /**
     * Each instruction is removed before it is re-sent, so only one copy of each is pending. The
     * lyric and avatar broadcasts go out before the song info and controls are refreshed.
     * switchPlayMode runs before the per-mode state. Modes not listed, such as SpecialRadio, get
     * only the common refresh.
     */
    private void refreshPlayerForCurrentMode() {
        PlayerUtils.getInstance().queryChannelMode(new PlayerStateCallback.OnModeCallback() {
            @Override
            public void onMode(String mode) {
                getInstructionHandler().removeInstructions(6);
                getInstructionHandler().sendEmptyInstruction(6);
                getInstructionHandler().removeInstructions(1);
                getInstructionHandler().sendEmptyInstruction(1);
                Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
                intent.putExtra("source_apm_lyric_load", 5);
                BroadcastHelper.sendBroadcast(intent);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                playerPresenter.setSongName(PlaybackServiceUtil.getDisplayName());
                playerPresenter.refreshSongInfo();
                updatePlayerViews();
                playerPresenter.refreshControls();
                playerPresenter.setPlayingState(PlaybackServiceUtil.isPlaying());
                getInstructionHandler().removeInstructions(4);
                getInstructionHandler().sendEmptyInstruction(4);
                LyricRefreshHandle.getInstance().clear();
                LyricRefreshHandle.getInstance().refresh();
                switchPlayMode(mode);
                switch (mode) {
                    case "Normal":
                        playerPresenter.setPlayModeState(false, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "Radio":
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        String radioName = channel != null ? channel.getName() : null;
                        playerPresenter.setRadioName(radioName);
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setSongName(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "KuqunMode":
                        playerPresenter.setKuqunInfo(PlaybackServiceUtil.getKuqunName(),
                                PlaybackServiceUtil.getKuqunUrl());
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        // In KuqunMode the mode buttons are disabled; Normal and Radio enable
                        // them.
                        playerPresenter.setModeButtonsEnabled(false);
                        break;
                    // LongAudio leaves the mode buttons' enabled state as it was.
                    case "LongAudio":
                        playerPresenter.setPlayModeState(PlaybackModeUtil.isSpecialMode(),
                                PlaybackServiceUtil.getPlayMode());
                        break;
                }
            }
        });
    }

    /**
     * This is a lighter refresh that only updates mode buttons, radio and Kuqun info. LongAudio
     * and unlisted modes change nothing here.
     */
    private void refreshModeViews() {
        PlayerUtils.getInstance().queryChannelMode(new PlayerStateCallback.OnModeCallback() {
            @Override
            public void onMode(String mode) {
                switch (mode) {
                    case "Normal":
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "SpecialRadio":
                        playerPresenter.setModeButtonsEnabled(false);
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        String radioName = channel != null ? channel.getName() : null;
                        playerPresenter.setRadioName(radioName);
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setSongName(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "KuqunMode":
                        playerPresenter.setKuqunInfo(PlaybackServiceUtil.getKuqunName(),
                                PlaybackServiceUtil.getKuqunUrl());
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setModeButtonsEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * The remove-then-send sequence collapses repeated calls into one pending instruction 52.
     */
    public void refreshCurrentLyric() {
        audioIdInstructor.removeInstructions(52);
        audioIdInstructor.sendEmptyInstruction(52);
    }


    /**
     * Bundles delivered to an existing instance are stored in savedState rather than replacing the
     * arguments.
     */
    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        this.savedState = args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created before the views, the receiver and any path that reaches
        // loadSingerInfo, which posts to it.
        playerHandler = new PlayerRefHandler(this);
        setupViews();
        // The returned handler is not used; the call obtains it before the receiver is registered
        // and instructions are queued below.
        getInstructionHandler();
        preloadAvatar();

        playStateReceiver = new FragmentReceiver(this, instanceTag);
        networkHelper = new NetworkHelper(getContext());
        ConfigManager.getInstance().load(AppConstants.PLAYER_PAGE_CONFIG);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.dlnavolumechanged"); // 音量变化
        intentFilter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        intentFilter.addAction("com.zaltatro.android.music.playmodechanged"); // 播放模式
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged"); // 播放状态
        intentFilter.addAction("com.zaltatro.android.music.playbackcomplete"); // 播放完成
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.meta.had.changed");
        intentFilter.addAction("com.zaltatro.android.buffering_resume_play");
        intentFilter.addAction("com.zaltatro.android.cancel_buffering");
        intentFilter.addAction("com.zaltatro.android.music.music_hash_updated");
        intentFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        intentFilter.addAction("com.zaltatro.android.music.ad_mode_changed");
        intentFilter.addAction("com.zaltatro.android.dj_flash_refresh");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        intentFilter.addAction("com.zaltatro.android.action.download_complete");
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.android.music.playbackend");
        intentFilter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        intentFilter.addAction("action_music_not_prepare");
        intentFilter.addAction("com.zaltatro.android.music.lyrstartload");
        intentFilter.addAction("com.zaltatro.android.music.lyrloadfail");
        intentFilter.addAction("com.zaltatro.android.delete_audio_over");
        intentFilter.addAction("com.zaltatro.android.update_fav_btn_state");
        intentFilter.addAction("com.zaltatro.android.action.eq.change");
        intentFilter.addAction("com.zaltatro.android.music.special_radio_mode_changed");
        intentFilter.addAction("com.zaltatro.android.action.eq.enter");
        intentFilter.addAction("com.zaltatro.android.action.playback_service_initialized");
        intentFilter.addAction("com.zaltatro.android.song.change.name.success");
        intentFilter.addAction("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        intentFilter.addAction("com.zaltatro.android.music.avatarfullscreenrepeat");
        intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
        intentFilter.addAction("com.zaltatro.android.music.queuechanged");
        intentFilter.addAction("com.zaltatro.android.reload_queue");
        intentFilter.addAction("com.zaltatro.android.play_buffering");
        intentFilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
        intentFilter.addAction("com.zaltatro.android.music.startbuffer");
        intentFilter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        intentFilter.addAction("com.zaltatro.android.music.avatar.download.task.done");
        intentFilter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        intentFilter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.dlnafunctionchange");
        intentFilter.addAction("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER");
        intentFilter.addAction("android.kugou.fm.playdata.complete.init");
        intentFilter.addAction("com.zaltatro.android.dlna_devicestate_change");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_SHOW_PLAY_QUEUE");
        intentFilter.addAction("com.zaltatro.android.action.play_from_h5");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        intentFilter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
        intentFilter.addAction("action_music_fees_buy_success");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.notify_refresh_climax_point");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("com.zaltatro.android.action.author_base_detail");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.zaltatro.android.action.net_mode_changed");
        intentFilter.addAction("com.zaltatro.android.action.kgpc_linkable_state_update");
        intentFilter.addAction("com.zaltatro.android.action.action_cross_platform_state");
        intentFilter.addAction("android.intent.action.success_add_music_to_dao");
        intentFilter.addAction("action_fetch_singer_info");
        intentFilter.addAction("com.zaltatro.android.action.clean_channel");
        intentFilter.addAction("com.zaltatro.android.player_fragment_set_calling_video_ringtone");
        // alarm 相关
        intentFilter.addAction("com.zaltatro.android.action.sleep.alarm.timer");
        intentFilter.addAction("music_alarm_stop_action");
        intentFilter.addAction("music_alarm_start_caculate_remain_time");
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com_zaltatro_android_switch_lyric_status");
        intentFilter.addAction("com.zaltatro.android.music.minilyricchanged");
        intentFilter.addAction("com.zaltatro.android.minilyric.islock");
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success");

        // The filter is complete at this point, so every action above is in place when the
        // receiver is registered.
        BroadcastHelper.registerReceiver(playStateReceiver, intentFilter);

        // These are queued without a prior remove, unlike the refresh paths, which remove each
        // instruction before sending it.
        getInstructionHandler().sendEmptyInstruction(4);
        getInstructionHandler().sendEmptyInstruction(1);
        getInstructionHandler().sendEmptyInstruction(2);
        getInstructionHandler().sendEmptyInstruction(6);
        getInstructionHandler().sendEmptyInstruction(32);
        PlayerUtils.getInstance().queryChannelMode(new PlayerStateCallback.OnModeCallback() {


            @Override
            public void onMode(String state) {
                switchPlayMode(state);
                switch (state) {
                    case "Normal":
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "Radio":
                        // Only Radio and KuqunMode store the channel mode in PlayerSettings; the
                        // other modes leave the stored value unchanged.
                        PlayerSettings.setChannelMode("Radio");
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        // Here the radio name is set only when a channel exists. The refresh
                        // methods instead pass null for a missing channel.
                        if (channel != null) {
                            playerPresenter.setRadioName(channel.getName());
                        }
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());

                        playerPresenter.setSongName(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setModeButtonsEnabled(true);
                        break;
                    case "KuqunMode":
                        PlayerSettings.setChannelMode("KuqunMode");
                        // Kuqun info comes from KuqunManager when the user is a current member.
                        // Otherwise it comes from the playback service.
                        if (KuqunMemberHelper.isCurrentMember()) {
                            playerPresenter.setKuqunInfo(KuqunManager.getInstance().getKuqunName(),
                                    KuqunManager.getInstance().getKuqunUrl());
                        } else {
                            playerPresenter.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunUrl());
                        }

                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setModeButtonsEnabled(false);
                        break;
                    case "SpecialRadio":
                        // 私人FM模式
                        playerPresenter.setModeButtonsEnabled(false);
                        playerPresenter.setPlayModeState(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "LongAudio":
                        playerPresenter.setPlayModeState(PlaybackModeUtil.isSpecialMode(),
                                PlaybackServiceUtil.getPlayMode());
                        break;
                }
                // The song name is set again after the switch, so it is refreshed for every mode,
                // including Radio, which already set it.
                playerPresenter.setSongName(PlaybackServiceUtil.getDisplayName());

                playerPresenter.refreshSongInfo();
                updatePlayerViews();
                playerPresenter.refreshControls();

                // The playing state is applied through a handler on the main looper, so it runs on
                // the main thread whatever thread delivers this callback.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerPresenter.setPlayingState(PlaybackServiceUtil.isPlaying());
                    }
                });
                // The DLNA player manager is released at the end of every mode callback, for all
                // modes including unmatched ones.
                DlnaPlayerManager.getInstance().release();
            }
        });

        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        // The lyric reload source is 4 here; refreshPlayerForCurrentMode sends 5 on the same
        // action.
        intent.putExtra("source_apm_lyric_load", 4);
        BroadcastHelper.sendBroadcast(intent);

        showTipView();

        // The current speed is re-applied so the player matches the stored setting when the page
        // is created.
        PlaybackSpeedController.getInstance().applySpeed(PlaybackSpeedController.getInstance().getCurrentSpeed());

        // This removes the copy of instruction 4 queued near the start of this method if it is
        // still pending, then queues one again. The net effect is a single pending instruction 4
        // that runs after the speed and tip setup.
        getInstructionHandler().removeInstructions(4);
        getInstructionHandler().sendEmptyInstruction(4);

        // At blur level 1 the lyric state is updated once after setup.
        if (PlayerSettings.blurLevel == 1) {
            updateLyricState(true, true, false);
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initDeferredWork();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int tryLight = bundle.getInt("tryflashlight", 0);
            if (tryLight == 1) {
                // The flag in the arguments is reset before the delayed post. A view recreated
                // from the same arguments then does not post the flash request a second time.
                bundle.putInt("tryflashlight", 0);
                Observable.b(1000L, TimeUnit.MILLISECONDS).b(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        EventBus.getDefault().post(new FlashRequestEvent("蓝牙连接引导"));
                    }
                });
            }
        }
    }

    /**
     * Attaching to the DLNA manager happens on the calling thread; the rest runs on a worker
     * thread.
     */
    private void initDeferredWork() {
        DlnaPlayerManager.getInstance().attach(this);

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateRunMode();

                // SoClip is closed when it is either the current style or switched on in settings.
                // The FullScreen event is posted only after closing it.
                if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip || SettingPreferences.getInstance().isSoclipSwitchOpen()) {//如果是soClip状态
                    //1.关闭sc功能
                    SoclipPortraitManager.getInstance().close();
                    //2.发送事件，切换到fullscreen状态
                    EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.FullScreen));
                }

                // 如果开通了跨平台 初始化一下跨平台
                try {
                    if (IDLNATools.isKGPCSwitchOn()) {
                        DlnaConnectManager.getInstance();
                        CrossPlatformHistory.getInstance().init();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * The avatar path is resolved and loaded on the io scheduler, keeping the IPC call off the
     * calling thread.
     */
    private void preloadAvatar() {
        Observable.a(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String fullPath = AvatarIpcFacade.getAvatarSource();
                // With no background style, a fixed path is used instead of the current avatar
                // source.
                if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.None) {
                    fullPath = "default_full_path";
                }

                if (DebugLog.isDebug) {
                    DebugLog.d("ShareLyric", "PlayerFragment-->preLoadAvatar-call,fullPath=" + fullPath);
                }

                loadAvatar(fullPath, false);
                // The emitted value is the subscriber itself, used only as a completion marker.
                subscriber.onNext(subscriber);
                subscriber.onCompleted();
            }
        })
                .b(Schedulers.io())
                .h();
    }

}
