package com.zaltatro.android.app;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.child.ChildPlayerPageFragment;
import com.zaltatro.android.app.dialog.FanxingInstallDialog;
import com.zaltatro.android.app.fanxing.PlayerDisplayStateEvent;
import com.zaltatro.android.app.miniapp.utils.SongJsonUtil;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.app.remixflutter.view.player_fragment.RemixPlayerPageFragment;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.skin.upgrade.SkinUpgradeManager;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgPopupLoginEntity;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FlowZoneUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.LocalMusicSortType;
import com.zaltatro.common.utils.RequestPacket;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
    GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    /**
     * The full class name is also passed as the source tag when saving favorites.
     */
    private static final String TAG = MediaActivity.class.getName();
    public static WeakReference<MediaActivity> instance;
    public static boolean foreground = false;
    public com.zaltatro.android.app.player.controller.PlayerController mediaPlayer;
    BootHelper kuqunHelper;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog confirmDialog;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialogManager;//皮肤升级弹窗
    private FragmentWidgets skinWidget;
    private PlaybackMessageHandler handler;
    private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
    private PlayingBarPresenter playingBar;
    private MiniBarLayer additionalUiController;
    private rx.l subscription;
    private boolean pendingFlag;
    private ActivityInstructionHandler instructionHandler;

    NotificationManager notificationManager = null;

    private class ActivityInstructionHandler extends InstructionHandler {

        public ActivityInstructionHandler(String userId) {
            super(userId);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            // The base handling runs first. Code 5 additionally sends a play count task.
            if (instruction.code == 5) {
                StatisticsManager.sendTask(new KpiPlayCount(MediaActivity.this));
            }
        }
    }

    private final int REQUEST_PLAYLIST;
    private final int REQUEST_SEARCH;
    private final int REQUEST_RESULT;
    private final int REQUEST_LOGIN;
    private final int REQUEST_EXTRA;
    // data helper
    private PlaybackClient dataHelper;
    private boolean isMusicCleared;

    private boolean isPendingAd;

    /**
     * Runs off the main thread. Radio mode is read once, and the old callback is unregistered
     * before the new one is registered.
     */
    private void refreshKuqunPlayCallback() {

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                boolean isRadio = (playingBar != null && playingBar.isRadioMode());
                PlaybackServiceUtil.unregistKuqunPlayCallback(kuqunHelper.getKuqunPlayCallback(getBaseContext(),
                        handler, isRadio));
                PlaybackServiceUtil.registKuqunPlayCallback(kuqunHelper.getKuqunPlayCallback(getBaseContext(), handler,
                        isRadio));
            }
        });

    }

    private void sendDelayedMessage() {
        // Posts message 10 to the handler one second later.
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * 创建新的本地收藏列表：然后播放
     */
    private void playFromIntent(Intent intent) {
        if (intent == null)
            return;

        Initiator initiator = Initiator.create(4194304L);
        String playlistName = IntentExtras.getString(intent, "title");
        boolean saveAsList = IntentExtras.getBoolean(intent, "isCreatePlaylist", false);
        boolean playList = IntentExtras.getBoolean(intent, "isPlay", false);
        // The position is made non-negative and then wrapped by the list size at play time, e.g.
        // position -7 with 5 songs gives 7 % 5 = 2.
        int index = Math.abs(IntentExtras.getInt(intent, "position", 0));
        String listStr = IntentExtras.getString(intent, "data");

        // Both the title and the data are required even when the list is only played and not
        // saved.
        if (TextUtils.isEmpty(playlistName) || TextUtils.isEmpty(listStr))
            return;
        ArrayList<KGSong> songList = parseSongsJson(listStr);
        if (songList == null || songList.size() == 0)
            return;
        // Saving runs before playing, and both run when both flags are set.
        if (saveAsList) {
            // 创建本地收藏列表
            createLocalPlaylist(initiator, playlistName, songList);
        }
        if (playList) {
            KGSong[] songs = new KGSong[songList.size()];
            songList.toArray(songs);
            PlaybackServiceUtil.playAll(this, songs, index % songs.length, 0, initiator,
                    getMusicFeesDelegate());
        }


    }

    /**
     * 播放小程序传入的歌曲列表
     */
    private void playMiniMusic(Bundle mBundle) {
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "setMiniMusic extra:" + mBundle);
        Initiator initiator = Initiator.create(4194304L);
        // The index defaults to 0 when absent. It is wrapped by the list size after the 1000-song
        // cap, e.g. index 1003 with 1000 songs plays song 3.
        int index = mBundle.getInt("index");
        String listStr = mBundle.getString("lists");
        if (TextUtils.isEmpty(listStr)) {
            return;
        }
        List<KGSong> songList = SongJsonUtil.parseSongs(listStr);
        if (songList == null || songList.size() == 0) {
            return;
        }
        // At most 1000 songs are passed on. subList keeps only the first 1000 parsed entries.
        if (songList.size() > 1000) {
            songList = songList.subList(0, 1000);
        }
        KGSong[] songs = new KGSong[songList.size()];
        songList.toArray(songs);
        PlaybackServiceUtil.playAll(this, songs, index % songs.length, -3,
                initiator, getMusicFeesDelegate());
    }

    /**
     * 插入小程序传入的歌曲到播放列表
     */
    private void insertMiniMusic(Bundle mBundle) {
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "insertMiniMusic extra:" + mBundle);
        Initiator initiator = Initiator.create(4194304L);
        String listStr = mBundle.getString("lists");
        // Defaults to inserting without starting playback.
        boolean isPlayNow = mBundle.getBoolean("play", false);
        if (DebugLog.isDebug)
            DebugLog.info(TAG, "insertMiniMusic isPlayNow=" + isPlayNow);
        if (TextUtils.isEmpty(listStr)) {
            return;
        }

        List<KGSong> songList = SongJsonUtil.parseSongs(listStr);
        if (songList == null || songList.size() == 0)
            return;
        if (songList.size() > 1000) {
            songList = songList.subList(0, 1000);
        }
        KGSong[] songs = new KGSong[songList.size()];
        songList.toArray(songs);
        PlaybackServiceUtil
                .insertPlay(this, songs, isPlayNow, initiator, getMusicFeesDelegate());
    }

    /**
     * 解析歌曲JSON内容，然后返回一个List对象
     */
    private ArrayList<KGSong> parseSongsJson(String json) {
        // Returns null for empty input or any parse error. Entries without "hash" are skipped, so
        // a non-null result can still be empty. Missing "extname" falls back to "mp3".
        if (TextUtils.isEmpty(json))
            return null;
        else {
            try {
                JSONArray songsArray = new JSONArray(json);
                JSONObject songJson;
                KGSong song;
                ArrayList<KGSong> songList = new ArrayList<KGSong>();
                int len = songsArray.length();
                for (int i = 0; i < len; i++) {
                    song = new KGSong("未知来源");
                    // A non-object element throws here. The catch below then drops the whole list
                    // and returns null, not just this entry.
                    songJson = (JSONObject) songsArray.get(i);
                    if (songJson.has("hash")) {
                        song.setHashValue(songJson.getString("hash"));
                        if (songJson.has("filename"))
                            song.setDisplayName(songJson.getString("filename"));
                        if (songJson.has("mp3size"))
                            song.setSize(songJson.getLong("mp3size"));
                        if (songJson.has("bitrate"))
                            song.setBitrate(songJson.getInt("bitrate"));
                        if (songJson.has("m4asize"))
                            song.setM4aSize(songJson.getInt("m4asize"));
                        if (songJson.has("extname"))
                            song.setExtName(songJson.getString("extname"));
                        else
                            song.setExtName("mp3");// 默认为mp3歌曲
                        if (songJson.has("timelength"))
                            song.setDuration(songJson.getLong("timelength"));
                        if (songJson.has("type"))
                            song.setType(songJson.getInt("type"));
                        songList.add(song);
                    }
                }
                return songList;
            } catch (Exception e) {
                return null;
            }
        }
    }


    private void showSkinUpgradeDialog() {
        popDialogManager = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(this);
        popDialogManager.setButtonMode(2);
        popDialogManager.setPositiveHint(getString(com.zaltatro.common.R.string.skin_vip_update_dialog_positive));
        popDialogManager.setNegativeHint(getString(com.zaltatro.common.R.string.skin_vip_update_dialog_negative));
        popDialogManager.setTitleVisible(false);
        popDialogManager.setMessage(com.zaltatro.common.R.string.skin_vip_update_dialog_message);
        popDialogManager.setCanceledOnTouchOutside(false);
        // Clicking a button does not close this dialog by itself, so every branch below that
        // should close it calls dismiss explicitly.
        popDialogManager.setDismissOnClickView(false);
        popDialogManager.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SkinUpgradeManager.getInstance().notifyDialogDismissed(4);
            }
        });
        popDialogManager.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive button's label doubles as the dialog state. "取消" is set below once
                // an upgrade has started, so a second positive click cancels the upgrade instead
                // of starting another one. With "我知道了" the click only dismisses.
                if ("我知道了".equals(popDialogManager.getPositiveHint().toString())) {
                    popDialogManager.dismiss();
                    return;
                }

                if ("取消".equals(popDialogManager.getPositiveHint().toString())) {
                    com.zaltatro.common.skinpro.report.SkinErrorReporter
                            .report("皮肤升级弹窗点击去掉升级。", "皮肤更新", true);
                    SkinUpgradeManager.getInstance()
                            .cancelUpgrade();
                    popDialogManager.dismiss();
                    return;
                }
                // If the upgrade already finished, the dialog is bound to the manager once more
                // before it is dismissed.
                if (SkinUpgradeManager.getInstance()
                        .isUpgradeFinished()) {
                    SkinUpgradeManager.getInstance()
                            .bindDialog(popDialogManager,
                                    popDialogManager.getTitleView());
                    popDialogManager.dismiss();
                    return;
                }

                // This starts the upgrade and turns the dialog into a progress view. The title
                // starts at "0%", the button mode is single and the positive label becomes the
                // cancel label checked above.
                SkinUpgradeManager.getInstance().startUpgrade(4);
                popDialogManager.getTitleView()
                        .setTextColor(SkinManager2.getInstance()
                                .getColor(SkinColorType.HEADLINE_TEXT));
                popDialogManager.setTitle("0%");
                popDialogManager.setMessage("正在为你更新个性皮肤...");
                popDialogManager.setPositiveHint("取消");
                popDialogManager.setButtonMode(1);
                SkinUpgradeManager.getInstance()
                        .bindDialog(popDialogManager,
                                popDialogManager.getTitleView());
            }

            @Override
            public void onNegativeClick() {
                SkinManager.getInstance().setSkipUpdate(true);//暂不更新
                popDialogManager.dismiss();
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

            }
        });
    }

    private void showSkinNoUpdateDialog() {
        com.zaltatro.common.dialog8.popdialogs.MessageDialog confirmDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(
                this);
        // Stored in the field so showNoUpdateDialog reuses this instance.
        this.confirmDialog = confirmDialog;
        confirmDialog.setButtonMode(2);
        confirmDialog.setTitle(com.zaltatro.common.R.string.skin_vip_no_update_dialog_title);
        confirmDialog.setPositiveHint(getString(com.zaltatro.common.R.string.skin_vip_no_update_dialog_positive));
        confirmDialog.setNegativeHint(getString(com.zaltatro.common.R.string.skin_vip_no_update_dialog_negative));
        confirmDialog.setMessage(com.zaltatro.common.R.string.skin_vip_no_update_dialog_message);
        confirmDialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {

            @Override
            public void onPositiveClick() {
                NavigationUtils.openSkinCenter(getCurrentFragment());
                EasyTraceTask task = new EasyTraceTask(activityContext,
                        EasyTraceEvent.SKIN_NO_UPDATE_CONFIRM);
                BackgroundServiceUtil.trace(task);
            }

            @Override
            public void onNegativeClick() {
                EasyTraceTask task = new EasyTraceTask(activityContext,
                        EasyTraceEvent.SKIN_NO_UPDATE_CANCEL);
                BackgroundServiceUtil.trace(task);
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

            }
        });
    }

    /**
     * The pending flag is cleared and the shown flag set before showing. The dialog is built once
     * and reused on later calls.
     */
    public void showNoUpdateDialog() {

        PreferenceManager2.getInstance().setSkinDialogPending(false);
        RequestPacket.putFlag(LocalMusicSortType.SKIN_DIALOG_SHOWN, true);
        if (confirmDialog == null) {
            showSkinNoUpdateDialog();
        }
        EasyTraceTask task = new EasyTraceTask(activityContext,
                EasyTraceEvent.SKIN_NO_UPDATE_SHOW);
        BackgroundServiceUtil.trace(task);
        confirmDialog.show();
    }

    /**
     * The shown flag is set first. The dialog is built only on the first call and then reused.
     */
    public void showUpdateDialog() {
        RequestPacket.putFlag(LocalMusicSortType.SKIN_DIALOG_SHOWN, true);
        if (popDialogManager == null) {
            showSkinUpgradeDialog();
        }
        popDialogManager.show();
    }

    /**
     * 保存歌曲列表到本地收藏夹
     */
    private void createLocalPlaylist(Initiator initiator, String playlistName,
                                     ArrayList<KGSong> songList) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        if (TextUtils.isEmpty(playlistName)) {
            msg.obj = getString(com.zaltatro.common.R.string.tip_create_new_playlist_failure_null);
            msg.sendToTarget();
            return;
        }
        // 判断是否重复
        if (KGPlayListDao.isPlaylistExists(playlistName, 1)) {
            msg.obj = getString(com.zaltatro.common.R.string.tip_create_new_playlist_failure_Repeat);
            msg.sendToTarget();
            return;
        } else {
            // 创建新记录
            Playlist list = new Playlist();
            list.setListName(playlistName);
            list.setPosition(1);
            list.setShareCount(1);
            list.setPermission(0);
            Uri uri = KGPlayListDao.insert(list);
            if (uri == null) {
                msg.obj = "本地收藏创建失败";
                msg.sendToTarget();
            } else {
                // The new row id is read back from the insert Uri to load the saved playlist.
                int id = (int) ContentUris.parseId(uri);
                Playlist favPlaylist = new Playlist();
                favPlaylist = KGPlayListDao.getPlaylistById((long) id);
                CloudMusicUtil.getInstance().favoriteMusics(initiator, true,
                        KGMusic.fromSongs(songList), favPlaylist, false, false,
                        null, TAG, false, getMusicFeesDelegate(), "其他");
            }
        }
    }


    private FanxingInstallDialog dialog;

    /**
     * The dialog is created only on the first call, so later calls keep the callback given first.
     */
    private void showInstallDialog(FlowZoneUtils.Callback callback) {
        if (dialog == null) {
            dialog = new FanxingInstallDialog(this, callback);
        }
        FlowZoneUtils.dialogShowing = true;
        dialog.show();
    }


    /**
     * 显示收藏结果
     */
    public void showFavoriteResult(boolean showNumber, boolean addToLocal, String playlistName,
                                   int rs) {
        Message msg = handler.obtainMessage();
        msg.what = 11;
        // On success the broadcast is sent for every rs. rs 1, or any value not listed, sends
        // message 11 with a null obj.
        if (showNumber) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_local_fav_success"));
            if (rs == 0) {
                msg.obj = "成功添加歌曲到" + playlistName;
            } else if (rs == 2) {
                String tip = getResources()
                        .getString(com.zaltatro.android.remix.R.string.add_fav_result_tip);
                msg.obj = tip;
            } else if (rs == 1) {
                // 不设置提示内容
            } else if (rs == 3) {
                String tip = getResources()
                        .getString(com.zaltatro.common.R.string.is_off_net);
                msg.obj = tip;
            } else if (rs == 4) {
                msg.obj = "网络存在问题，部分歌曲收藏失败";
            }
            msg.sendToTarget();
        } else {
            msg.obj = "添加歌曲到" + playlistName + "失败";
            msg.sendToTarget();
        }
    }


    /**
     * 打开播放详情页面
     */
    public void openPlayerPage(Bundle data) {
        // The field is copied to a local before the null check and use.
        PlayingBarPresenter playingBar = this.playingBar;
        if (playingBar != null) {
            playingBar.isBusy();
        }
        if (ChildModeManager.isChildMode()) {
            FragmentLauncher.startFragment(ChildPlayerPageFragment.class, null, true);
        } else {
            FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
        }
    }

    private void openPlayerFromIntent(Intent intent) {
        Bundle data = new Bundle();
        if (intent.getExtras() != null) {
            data.putAll(intent.getExtras());
        }
        boolean busy = playingBar != null && playingBar.isBusy();
        showPlayerPage(busy, true, data);
    }

    /**
     * 打开播放详情页面
     */
    public void openPlayer() {
        // In child mode this starts the child player page directly, so none of the events,
        // location or preference updates in showPlayerPage happen.
        boolean busy = playingBar != null && playingBar.isBusy();
        if (ChildModeManager.isChildMode()) {
            FragmentLauncher.startFragment(ChildPlayerPageFragment.class, null, true);
        } else {
            showPlayerPage(busy, true, null);
        }
    }

    /**
     * Falls back to Y = 0 when there is no playing bar presenter. Entries from data are added
     * after the start position, so a "start_location_key_y" in data replaces it.
     */
    public void showPlayerPage(boolean isBusy, boolean withAnim, Bundle data) {
        EventBus.getDefault()
                .post(new PlayBarEvent2(304, null));
        EventBus.getDefault()
                .post(new PlayerDisplayStateEvent(true));
        //获取miniBar容器的Y坐标
        int[] location = {0, 0};
        if (getPlayingBarPresenter() != null) {
            location = getPlayingBarPresenter().getLocation();
        }
        Bundle args = new Bundle();
        args.putInt("start_location_key_y", location[1]);
        if (data != null) {
            args.putAll(data);
        }

        // Right after the music was cleared, this passes false once and then resets the flag, so
        // later calls pass true again.
        showPlayerFragment(!isMusicCleared, withAnim, args);

        if (isMusicCleared) {
            isMusicCleared = false;
        }
        // The switch busy state is only updated for animated openings.
        if (withAnim) {
            if (isBusy) {
                setSwitchBusy(true);
            } else {
                setSwitchBusy(false);
            }
        }
        SettingPreferences.getInstance().setPlayerPageOpened(true);
        if (additionalUiController != null) {
            additionalUiController.hide();
        }
        LyricManager.getInstance().setLyricKey("");
    }

    /**
     * Reports the same flag that onPlayerStateChanged sets and onPanelToggled clears.
     */
    public boolean isMiniShown() {
        return isPendingAd;
    }

    /**
     * The status widget is shown and the playing bar hidden only on the first change after a panel
     * toggle. Later changes keep isPendingAd true and leave the widget as it is.
     */
    @Override
    public void onPlayerStateChanged(int status) {
        if (!isPendingAd) {
            getStatusWidget().setStatus(status);
            getStatusWidget().show();
            if (playingBar != null) {
                playingBar.setVisibleState(false);
            }
        }
        isPendingAd = true;
    }

    /**
     * 当首页菜单出现/推出时调用
     *
     * @param show 是否显示
     */
    @Override
    public void onPanelToggled(boolean show) {
        // Hides the status widget only if it was shown by onPlayerStateChanged, then clears the
        // flag. The playing bar is updated only when the panel is shown.
        if (isPendingAd)
            getStatusWidget().hide();
        isPendingAd = false;
        if (playingBar != null && show) {
            playingBar.updateVisibility(true);
        }
    }


    @Override
    public FragmentWidgets getStatusWidget() {
        if (skinWidget == null) {
            skinWidget = new FragmentWidgets(this);
        }
        return skinWidget;
    }

    /**
     * Acts only on "popup" messages of msgtype 505 whose mid equals the encoded IMEI and whose
     * local_logintime equals the stored login time. Any mismatch leaves the session as it is.
     */
    private void handlePopupLoginMsg(MsgEntity msgEntity, String msgName) {
        if ("popup".equals(msgName)) {
            MsgPopupLoginEntity entity = MsgPopupLoginEntity.buildFromJson(msgEntity.message);
            if (entity != null && entity.msgtype == 505) {
                if (DebugLog.isDebug)
                    DebugLog.debug("torahlog",
                            "MediaActivity-->doPopupLoginMsg,imei=" + StringUtils
                                    .encode(DisplayUtils.getImei(
                                            KGApplication.getContext()))
                                    + "nmid=" + entity.mid
                                    + "nlogintime=" + UserPrefs.getLoginTime()
                                    + "nentiy.local_logintime=" + entity.local_logintime);
                if (StringUtils.encode(
                        DisplayUtils
                                .getImei(KGApplication.getContext()))
                        .equals(entity.mid)
                        && UserPrefs.getLoginTime()
                        .equals(entity.local_logintime)) {

                    // The new login time and the nickname are read before the login state is
                    // cleared and the user is logged out. Both are then passed to the login
                    // screen.
                    String nlogintime = entity.logintime;
                    String nickname = UserPrefs.getNickname();

                    LoginHelper.getInstance().clearLoginState();
                    UserInfoUtils.logoutUser();
                    DebugLog.print("被踢下线");
                    Intent intent = new Intent(activityContext, KgUserLoginAndRegActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task rather
                    // than stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("activity_index_key", 18);
                    intent.putExtra("title_key",
                            activityContext.getString(com.zaltatro.android.remix.R.string.popup_login_title));
                    intent.putExtra("go_to_cloud_key", false);
                    intent.putExtra("reason_of_show_login_fragment", "popup_login");

                    intent.putExtra("popup_login_nickname", nickname);
                    intent.putExtra("popup_login_time", nlogintime);
                    intent.putExtra("login_source_type", "手动登录");

                    activityContext.startActivity(intent);
                }
            }
        }
    }


    public interface ActionCallback {
        void onDone();
    }

}
