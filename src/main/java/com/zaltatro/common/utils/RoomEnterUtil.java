package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import rx.functions.Action1;

/**
 * Entry points from the music pages into the two plug-in modules: the live rooms (through
 * {@link FanxingModule}) and the karaoke record pages (through {@link KtvModuleManager}). Each call
 * waits for its module to load and acts in the callback; while a module is not installed nothing
 * opens.
 */
public final class RoomEnterUtil {
    private static final String TAG = "RoomEnterUtil";

    /** The karaoke page that prepares the accompaniment of a song and starts recording. */
    private static final String KTV_RECORD_PAGE = "AccompanyPrepareFragment";

    private RoomEnterUtil() {
    }

    /** Opens the live room streamed from a PC with the given id. */
    public static void enterPcRoom(Context context, String roomId, Source source) {
        enterLiveRoom(context, roomId, LiveRoomType.PC, source);
    }

    /** Opens the live room with the given id; the live service tells its kind. */
    public static void enterRoom(Context context, String roomId, Source source) {
        enterLiveRoom(context, roomId, LiveRoomType.PC, source);
    }

    /** Opens a room that is in a PK (a battle between two rooms); a PK room is a phone room. */
    public static void enterPkRoom(Context context, String roomId, Source source) {
        enterLiveRoom(context, roomId, LiveRoomType.MOBILE, source);
    }

    /** Opens a room that the live service picks. */
    public static void enterRoomWithSource(final Context context, final Source source) {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager manager) {
                if (manager != null) {
                    manager.getFanxingTargetWrapper().enterRandomLiveRoom(context, source);
                }
            }
        }, new SimpleErrorAction1());
    }

    private static void enterLiveRoom(final Context context, final String roomId, final LiveRoomType type,
                                      final Source source) {
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager manager) {
                if (manager != null) {
                    manager.getFanxingTargetWrapper().enterLiveRoom(context, roomId, type, source);
                }
            }
        }, new SimpleErrorAction1());
    }

    /** Sings the song (name, singer, hash) in the karaoke module; enterFrom and sourcePath tell where from. */
    public static void enterKtvFull(String songName, String singerName, String hash, Activity activity,
                                    String enterFrom, String sourcePath, long mixId, String extraId) {
        Bundle args = songArgs(songName, singerName, hash, enterFrom, sourcePath);
        args.putLong("mixId", mixId);
        args.putString("extraId", extraId);
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    public static void enterKtvFull(String songName, String singerName, String hash, Activity activity,
                                    String enterFrom, String sourcePath, long mixId, long audioId) {
        enterKtvFull(songName, singerName, hash, activity, enterFrom, sourcePath, mixId, String.valueOf(audioId));
    }

    /** Same as enterKtvFull, under its short name. */
    public static void a(String songName, String singerName, String hash, Activity activity,
                         String enterFrom, String sourcePath, long mixId, long audioId) {
        enterKtvFull(songName, singerName, hash, activity, enterFrom, sourcePath, mixId, audioId);
    }

    /** Same as enterKtvFull: records the song. */
    public static void startRecord(String songName, String singerName, String hash, Activity activity,
                                   String enterFrom, String sourcePath, long mixId, String extraId) {
        enterKtvFull(songName, singerName, hash, activity, enterFrom, sourcePath, mixId, extraId);
    }

    /** Same as enterKtvFull: records the song. */
    public static void goRecord(String songName, String singerName, String hash, Activity activity,
                                String enterFrom, String sourcePath, long mixId, String extraId) {
        enterKtvFull(songName, singerName, hash, activity, enterFrom, sourcePath, mixId, extraId);
    }

    /** Records the song of a singer's room: the singer id rides along. */
    public static void enterRoom(String singerId, String singerName, String hash, Activity activity,
                                 String enterFrom, String sourcePath, long mixId, String extraId) {
        Bundle args = songArgs(null, singerName, hash, enterFrom, sourcePath);
        args.putString("singerId", singerId);
        args.putLong("mixId", mixId);
        args.putString("extraId", extraId);
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    /**
     * Sings the song (singer, name, hash) in the karaoke module as enterKtvFull does; the player
     * page's cover bar config (how its record button leads to the singing app) rides along.
     */
    public static void enterKtvWithCover(String singerName, String songName, String hash, Activity activity,
                                         String enterFrom, String sourcePath, long mixId, String extraId,
                                         com.zaltatro.dto.sing.song.songs.CoverBarConfig coverBarConfig) {
        Bundle args = songArgs(songName, singerName, hash, enterFrom, sourcePath);
        args.putLong("mixId", mixId);
        args.putString("extraId", extraId);
        if (coverBarConfig != null) {
            args.putString("apkUrl", coverBarConfig.getApkUrl());
            args.putInt("isOpenNewRule2Guide", coverBarConfig.getIsOpenNewRule2Guide());
            args.putInt("installGoType", coverBarConfig.getInstallGoType());
            args.putInt("uninstallToastType", coverBarConfig.getUninstallToastType());
        }
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    /** Records a song picked by its audio ids. */
    public static void enterKtvRecord(String songName, String singerName, String hash, Activity activity,
                                      String enterFrom, String sourcePath, long audioId, long albumAudioId) {
        Bundle args = songArgs(songName, singerName, hash, enterFrom, sourcePath);
        args.putLong("audioId", audioId);
        args.putLong("albumAudioId", albumAudioId);
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    /** Records a song picked by its karaoke song id (from an outside intent). */
    public static void enterKtvRecord(int songId, String singerName, String songName, String hash, Activity activity,
                                      String enterFrom, String sourcePath) {
        Bundle args = songArgs(songName, singerName, hash, enterFrom, sourcePath);
        args.putInt("songId", songId);
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    /** Downloads the accompaniment of a song in the karaoke module. */
    public static void startKtvDownload(Activity activity, int songId, String hash, String songName, String singerName) {
        Bundle args = songArgs(songName, singerName, hash, null, null);
        args.putInt("songId", songId);
        args.putBoolean("downloadOnly", true);
        startKtvPage(activity, KTV_RECORD_PAGE, args);
    }

    private static Bundle songArgs(String songName, String singerName, String hash, String enterFrom, String sourcePath) {
        Bundle args = new Bundle();
        args.putString("songName", songName);
        args.putString("singerName", singerName);
        args.putString("hash", hash);
        args.putString("enterFrom", enterFrom);
        args.putString("sourcePath", sourcePath);
        return args;
    }

    private static void startKtvPage(Activity activity, final String page, final Bundle args) {
        if (activity == null) {
            return;
        }
        KtvModuleManager.observeModule(TAG).subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().startFragment(page, args);
            }
        }, new EmptyCallback());
    }
}
