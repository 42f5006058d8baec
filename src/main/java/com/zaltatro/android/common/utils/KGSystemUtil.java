package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide system helpers: opening the login screen, whether the main activity and the app are in
 * front, sending a file to another app.
 */
public class KGSystemUtil {

    /** The login and registration screen of the account module. */
    public static final String LOGIN_ACTIVITY = "com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity";
    /** Where the login was asked from: a source path, a flag or a code. */
    public static final String EXTRA_LOGIN_FROM = "login_from";
    /** The entrance, in words, that the login page reports. */
    public static final String EXTRA_LOGIN_ENTRANCE = "login_entrance";
    public static final String EXTRA_FOR_RESULT = "login_for_result";
    public static final int REQUEST_LOGIN = 0x10;

    private static volatile boolean sMediaActivityAlive;
    private static Context sAppContext;

    public static void startLoginFragment(Context context, boolean fromFlag, String entrance) {
        startLogin(context, loginIntent(context, entrance).putExtra(EXTRA_LOGIN_FROM, fromFlag));
    }

    public static void startLoginFragment(Context context, String from, String entrance) {
        startLogin(context, loginIntent(context, entrance).putExtra(EXTRA_LOGIN_FROM, from));
    }

    public static void startLoginFragment(Context context, int from, String entrance) {
        startLogin(context, loginIntent(context, entrance).putExtra(EXTRA_LOGIN_FROM, from));
    }

    public static void startLoginFragment(android.support.v4.app.Fragment fragment, boolean fromFlag, String entrance) {
        if (fragment != null && fragment.getContext() != null) {
            startLoginFragment(fragment.getContext(), fromFlag, entrance);
        }
    }

    /** Opens the login page; the activity hears how it ended in onActivityResult with {@link #REQUEST_LOGIN}. */
    public static void startLoginForResult(Activity activity, String entrance) {
        if (activity == null) {
            return;
        }
        Intent intent = loginIntent(activity, entrance).putExtra(EXTRA_FOR_RESULT, true);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            // no login page in this build
        }
    }

    private static Intent loginIntent(Context context, String entrance) {
        Intent intent = new Intent();
        if (context != null) {
            intent.setClassName(context.getPackageName(), LOGIN_ACTIVITY);
        }
        intent.putExtra(EXTRA_LOGIN_ENTRANCE, entrance == null ? "" : entrance);
        return intent;
    }

    private static void startLogin(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no login page in this build
        }
    }

    public static boolean isMediaActivityAlive() {
        return sMediaActivityAlive;
    }

    /** The main activity says here when it is created and destroyed. */
    public static void setMediaActivityAlive(boolean alive) {
        sMediaActivityAlive = alive;
    }

    /** The application context that {@link #isAppOnForeground()} and {@link #isScreenOn()} read. */
    public static void init(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Whether this process is the one the user sees. */
    public static boolean isAppOnForeground() {
        Context context = sAppContext;
        if (context == null) {
            return sMediaActivityAlive;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenOn() {
        Context context = sAppContext;
        if (context == null) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    /** Lets the user send the file to another app. */
    public static void sendFile(Context context, String path) {
        if (context == null || path == null || !new File(path).exists()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            // nothing can receive it, or file links may not leave the app
        }
    }

    /**
     * Asks to confirm deleting the songs (their file ids) of the kind (type): the title, the
     * message and a box, checked, to delete the downloaded files too. The intent goes to the
     * callback with the ids, the kind and the box's state ("delete_local_file").
     */
    public static void deleteLocalAudioByFileId(Context context, final long[] fileIds, final int type, String title,
                                                String message, String checkText, final Intent intent,
                                                final com.zaltatro.android.app.dialog.BatchDialog callback) {
        deleteLocalAudioByFileId(context, fileIds, type, title, message, checkText, intent, callback, true);
    }

    /** The same, with the box to delete the downloaded files checked at first or not (deleteFilesChecked). */
    public static void deleteLocalAudioByFileId(Context context, final long[] fileIds, final int type, String title,
                                                String message, String checkText, final Intent intent,
                                                final com.zaltatro.android.app.dialog.BatchDialog callback,
                                                boolean deleteFilesChecked) {
        final com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
        dialog.setTitle(title);
        dialog.setTitleVisible(title != null && !title.isEmpty());
        dialog.setMessage(message);
        final android.widget.CheckBox deleteFiles = new android.widget.CheckBox(context);
        deleteFiles.setText(checkText);
        deleteFiles.setChecked(deleteFilesChecked);
        dialog.addBodyView(deleteFiles);
        dialog.setButtonMode(2);
        dialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                intent.putExtra("delete_file_ids", fileIds);
                intent.putExtra("delete_type", type);
                intent.putExtra("delete_local_file", deleteFiles.isChecked());
                callback.onConfirm(intent);
            }

            @Override
            public void onNegativeClick() {
                callback.onCancel(intent);
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {
            }
        });
        dialog.show();
    }

    /** The best sellers' ranking of paid songs: the page is not part of this program, so nothing opens. */
    public static void jumpToBasestSellerRankFragment(android.os.Bundle args) {
    }

    /** Deletes one download task, as {@link #deleteAudio(Context, com.zaltatro.android.common.entity.DownloadTask[], int, Intent)}. */
    public static void deleteAudio(Context context, com.zaltatro.android.common.entity.DownloadTask task, int type,
                                   Intent intent) {
        if (task != null) {
            deleteAudio(context, new com.zaltatro.android.common.entity.DownloadTask[]{task}, type, intent);
        }
    }

    /**
     * Asks to confirm deleting the download tasks of the kind (type: 11 videos, else songs), with
     * the intent's title ("mTitle") and a box, checked, to delete the downloaded files too. Once
     * confirmed, the tasks' files leave the download holders (and the disk when the box stays
     * checked), their rows go, and the lists hear "com.zaltatro.android.delete_audio_over".
     */
    public static void deleteAudio(Context context, final com.zaltatro.android.common.entity.DownloadTask[] tasks,
                                   int type, Intent intent) {
        if (context == null || tasks == null || tasks.length == 0) {
            return;
        }
        final Intent extras = intent != null ? intent : new Intent();
        final long[] fileIds = new long[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            fileIds[i] = tasks[i] == null ? -1L : tasks[i].getFileId();
        }
        String kind = type == 11 ? "视频" : "歌曲";
        String message = "确定删除" + (tasks.length <= 1 ? "该" : tasks.length + "个") + kind + "？";
        deleteLocalAudioByFileId(context, fileIds, type, extras.getStringExtra("mTitle"), message,
                "同时删除已下载的本地文件", extras, new com.zaltatro.android.app.dialog.BatchDialog() {
                    @Override
                    public void onConfirm(Intent result) {
                        boolean deleteFiles = result.getBooleanExtra("delete_local_file", true);
                        for (com.zaltatro.android.common.entity.DownloadTask task : tasks) {
                            if (task == null || task.getFileId() <= 0) {
                                continue;
                            }
                            com.zaltatro.common.filemanager.entity.KGFile file =
                                    com.zaltatro.common.filemanager.service.download.DownloadManager2.getFileById(task.getFileId());
                            com.zaltatro.common.filemanager.service.download.DownloadManager2.removeFile(task.getFileId(), task.getHolderType());
                            if (deleteFiles && file != null && file.getFilePath() != null) {
                                new File(file.getFilePath()).delete();
                            }
                        }
                        com.zaltatro.framework.database.DownloadTaskDao.deleteDownloadTaskByFileIds(fileIds);
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(
                                new Intent("com.zaltatro.android.delete_audio_over"));
                        super.onConfirm(result);
                    }
                });
    }

    /**
     * Asks to confirm deleting the local song, as {@link #deleteAudio(Context, com.zaltatro.android.common.entity.DownloadTask[], int, Intent)}
     * asks for download tasks: once confirmed its row leaves the local list (and its file the disk
     * while the box stays checked), and the lists hear "com.zaltatro.android.delete_audio_over".
     */
    public static void deleteAudio(Context context, final com.zaltatro.android.common.entity.LocalMusic music, int type,
                                   Intent intent) {
        if (context == null || music == null) {
            return;
        }
        final Intent extras = intent != null ? intent : new Intent();
        String kind = type == 11 ? "视频" : "歌曲";
        deleteLocalAudioByFileId(context, new long[]{music.getFileId()}, type, extras.getStringExtra("mTitle"),
                "确定删除该" + kind + "？", "同时删除已下载的本地文件", extras, new com.zaltatro.android.app.dialog.BatchDialog() {
                    @Override
                    public void onConfirm(Intent result) {
                        com.zaltatro.framework.database.LocalMusicDao.deleteLocalMusic(
                                new com.zaltatro.android.common.entity.LocalMusic[]{music});
                        if (result.getBooleanExtra("delete_local_file", true) && music.getFilePath() != null) {
                            new File(music.getFilePath()).delete();
                        }
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(
                                new Intent("com.zaltatro.android.delete_audio_over"));
                        super.onConfirm(result);
                    }
                });
    }

    /** Tells the user that the login no longer holds (the server refused it), with the way to sign in again. */
    public static void showLoginTipsDialog(final Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage(com.zaltatro.android.remix.R.string.login_tips_message);
        dialog.setButtonMode(2);
        dialog.setPositiveHint(com.zaltatro.android.remix.R.string.push_logout_login);
        dialog.setNegativeHint(com.zaltatro.android.remix.R.string.bind_phone_close);
        dialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                startLoginFragment(context, true, "");
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {
            }
        });
        dialog.show();
    }

    /** Once: tells the user that the songs put to play next play after the one that plays now. */
    public static void showPlayLaterTipDialog(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        com.zaltatro.common.prefs.PreferenceManager2 prefs = com.zaltatro.common.prefs.PreferenceManager2.getInstance();
        if (prefs.getBoolean("play_later_tip_shown", false)) {
            return;
        }
        prefs.putBoolean("play_later_tip_shown", true);
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage(com.zaltatro.android.remix.R.string.play_later_tip_message);
        dialog.setButtonMode(1);
        dialog.setPositiveHint(android.R.string.ok);
        dialog.show();
    }

    // ---- the more menu's download and single-buy rows

    /**
     * The fee tip of the song for the more menu's title: its text and its pay type code ("1" VIP,
     * "3" super VIP, "4" music pack), as MusicFeeUtils words it; null for a free song or none.
     */
    public static android.util.Pair<String, String> getsubTitle(com.zaltatro.framework.musicfees.entity.MusicFeeParams params) {
        if (params == null) {
            return null;
        }
        FeeSongBean bean = new FeeSongBean();
        bean.privilege = params.privilege;
        bean.payType = params.payType;
        bean.failProcess = params.failProcess;
        bean.oldCpy = params.oldCpy;
        bean.feeType = params.feeType;
        bean.sourceType = params.sourceType;
        bean.albumId = params.albumId;
        bean.feeInfo = params.feeInfo;
        bean.transParam = params.transParam;
        return com.zaltatro.common.utils.MusicFeeUtils.getFeeTipPair(bean);
    }

    /**
     * The menu with its download row titled for the song: downloaded already, a VIP song, one that
     * must be bought, or a plain download. The menu is changed in place and returned.
     */
    public static Menu setDownloadMenuItemState(FeeSongBean bean, Menu menu, boolean downloaded) {
        if (menu == null) {
            return null;
        }
        MenuItem item = menu.findItem(com.zaltatro.common.R.id.pop_rightmenu_download);
        if (item != null) {
            if (downloaded) {
                item.setTitle("已下载");
            } else if (MusicFeeUtils.isVipSong(bean)) {
                item.setTitle("下载(VIP)");
            } else if (MusicFeeUtils.isNeedBuy(bean)) {
                item.setTitle("购买下载");
            } else {
                item.setTitle("下载");
            }
        }
        return menu;
    }

    /** As above with a download flag: any value but 0 means downloaded. */
    public static Menu setDownloadMenuItemState(FeeSongBean bean, Menu menu, int downloadFlag) {
        return setDownloadMenuItemState(bean, menu, downloadFlag != 0);
    }

    /** Adds the single-buy row when the menu lacks it, without asking whether the song may be bought. */
    public static void noLogicAddSingleBuyMenuItem(Menu menu) {
        if (menu != null && menu.findItem(com.zaltatro.common.R.id.pop_rightmenu_single_buy) == null) {
            menu.add(Menu.NONE, com.zaltatro.common.R.id.pop_rightmenu_single_buy, Menu.NONE, "单曲购买");
        }
    }

    public static void removeSingleBuyMenuItem(Menu menu) {
        if (menu != null) {
            menu.removeItem(com.zaltatro.common.R.id.pop_rightmenu_single_buy);
        }
    }

    /**
     * Keeps the single-buy row right after the download row: it and the rows after the download row
     * are taken out and put back in that order, with their icon, state and intent. A menu without
     * both rows stays as it is.
     */
    public static void checkSingleBuyMenuPosition(Menu menu) {
        if (menu == null) {
            return;
        }
        int download = -1;
        int single = -1;
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            if (id == com.zaltatro.common.R.id.pop_rightmenu_download) {
                download = i;
            } else if (id == com.zaltatro.common.R.id.pop_rightmenu_single_buy) {
                single = i;
            }
        }
        if (download < 0 || single < 0 || single == download + 1) {
            return;
        }
        MenuItem singleItem = menu.getItem(single);
        List<MenuItem> moved = new ArrayList<>();
        moved.add(singleItem);
        for (int i = download + 1; i < menu.size(); i++) {
            if (i != single) {
                moved.add(menu.getItem(i));
            }
        }
        for (MenuItem item : moved) {
            menu.removeItem(item.getItemId());
        }
        for (MenuItem item : moved) {
            MenuItem copy = menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
            copy.setIcon(item.getIcon());
            copy.setEnabled(item.isEnabled());
            copy.setVisible(item.isVisible());
            copy.setIntent(item.getIntent());
        }
    }

    /**
     * Opens the add-to-playlist dialog for one song of a page; tag names the page, sourceName the
     * songs' cloud source and sourcePlaylistId the playlist they are shown from (-1 none).
     */
    public static void addToPlayList(Context context, Initiator initiator, KGMusic music, long sourceId,
            String tag, String sourceName, long sourcePlaylistId) {
        if (music == null) {
            return;
        }
        List<KGMusic> musics = new ArrayList<KGMusic>();
        musics.add(music);
        CloudMusicModel model = new CloudMusicModel();
        model.setSourceName(sourceName);
        model.setTimestamp(sourcePlaylistId);
        CloudPlaylistManager2.getInstance().addToCloud(context, initiator, musics, sourceId, null, model);
    }

    public static void addToPlayList(Context context, Initiator initiator, KGMusic music, long sourceId, String tag) {
        addToPlayList(context, initiator, music, sourceId, tag, "", -1L);
    }

    public static void addToPlayList(Context context, Initiator initiator, KGMusic music, long sourceId,
            String tag, String sourceName) {
        addToPlayList(context, initiator, music, sourceId, tag, sourceName, -1L);
    }

    public static void addToPlayList(Context context, Initiator initiator, KGMusic music, long sourceId,
            String tag, int sourcePlaylistId) {
        addToPlayList(context, initiator, music, sourceId, tag, "", sourcePlaylistId);
    }

    public static void addToPlayList(Context context, Initiator initiator, KGSong song, long sourceId, String tag) {
        addToPlayList(context, initiator, song, sourceId, tag, "");
    }

    public static void addToPlayList(Context context, Initiator initiator, KGSong song, long sourceId,
            String tag, String sourceName) {
        if (song == null) {
            return;
        }
        List<KGSong> songs = new ArrayList<KGSong>();
        songs.add(song);
        List<KGMusic> musics = KGMusic.fromSongs(songs);
        addToPlayList(context, initiator, musics.isEmpty() ? null : musics.get(0), sourceId, tag, sourceName, -1L);
    }

    /** Whether the player's menu offers to buy the song alone: it is a song to buy and the config lets the label show. */
    public static boolean canShowSingleBuyIconState(com.zaltatro.framework.musicfees.bean.FeeSongBean bean,
            boolean canShowFromConfig) {
        return canShowFromConfig && com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(bean);
    }

    /**
     * "Listen to similar songs" from a song's menu: asks the similar-song service for songs like
     * this one and plays them from the page, with the page's path as the play source.
     */
    public static void searchSimilarSong(final KGMusic music, final com.zaltatro.android.common.delegate.DelegateFragment fragment,
            final String sourcePath) {
        if (music == null || fragment == null) {
            return;
        }
        final Context context = fragment.getApplicationContext();
        final Initiator initiator = Initiator.from(fragment.getPageKey());
        com.zaltatro.common.utils.BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.android.app.player.domain.similarsong.SimilarSongFetcher.getInstance(context).fetch(
                        music.getHashValue(), music.getDisplayName(), String.valueOf(com.zaltatro.common.environment.UserPrefs.getUserId()),
                        20L, true, new com.zaltatro.android.app.player.domain.similarsong.SimilarSongFetcher.Callback() {
                            @Override
                            public void onNetError(com.zaltatro.common.apm.data.record.ApmRecord apmRecord, com.zaltatro.android.common.RequestError error) {
                            }

                            @Override
                            public void onDataError(com.zaltatro.common.apm.data.record.ApmRecord apmRecord, com.zaltatro.android.common.RequestError error) {
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onSuccess(KGSong[] songs) {
                                for (KGSong song : songs) {
                                    song.setSourcePath(sourcePath);
                                }
                                com.zaltatro.framework.service.util.PlaybackServiceUtil.playAll(context, songs, 0, -1L, initiator,
                                        fragment.getMusicFeesDelegate());
                            }
                        });
            }
        });
    }

    /** The player decodes the audio itself (the app's own decoder), which the volume menu's boost and effects need. */
    public static boolean isSupportedKugouDecoder() {
        return com.zaltatro.framework.service.util.PlaybackServiceUtil.isUserDecodePlayer();
    }

    /**
     * A tap on the one-key volume boost of the player's menu: turns it on (or back off) where it can
     * act, with the music stream following, and shows the new state on icon.
     */
    public static void processOneKeyInc(Activity activity, android.widget.ImageView icon) {
        if (DataChecks.isOneKeyIncDisabled(activity)
                || !com.zaltatro.common.utils.DisplayUtils.isOneKeyIncAvailable(activity)) {
            return;
        }
        boolean on = !com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().isOpenOnekeyincreaseVolumn();
        DataChecks.setOneKeyInc(activity, on, true);
        if (icon != null) {
            icon.setImageResource(on ? com.zaltatro.android.remix.R.drawable.djp : com.zaltatro.android.remix.R.drawable.djr);
        }
    }
}
