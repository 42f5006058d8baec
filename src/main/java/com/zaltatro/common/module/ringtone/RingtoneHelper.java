package com.zaltatro.common.module.ringtone;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;

/**
 * The ringtone actions of the ringtone lists: playing checks, downloading a ringtone, making it the
 * phone's ringtone, notification or alarm sound, and handing it to the standalone ringtone app.
 * Downloads go to the ringtones folder; a ringtone that has been fetched keeps its file as path.
 * The carrier's colour ring-back order is a paid operator service that the app does not hold, so
 * setAsColorRing answers that it can't be ordered.
 */
public class RingtoneHelper {

    /** The standalone ringtone app, which cuts ringtones. */
    private static final String RINGTONE_APP = "com.zaltatro.android.ringtone";
    private static final String RINGTONE_APP_ENTRY = "com.zaltatro.android.ringtone.activity.WecomeActivity";
    /** Where the ringtone app is offered when it isn't installed. */
    private static final String RINGTONE_GUIDE_URL = "https://ringweb.musicapp.example/m/push/p1.html";
    private static final String RINGTONE_DIR = StoragePaths.externalRoot + "/mixes/ringtones/";

    private static Context appContext;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initModule(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * True when the ringtone can't be played now, as the lists read it: no network, or no play URL
     * (the server sends the text "null" for a ringtone taken down).
     */
    public static boolean isRingtoneOnline(Ringtone ringtone) {
        if (ringtone == null) {
            return true;
        }
        return !DisplayUtils.isNetworkAvailable() || !hasUrl(ringtone);
    }

    /** The carrier's colour ring-back tone is ordered through the operator, which the app can't reach. */
    public static void setAsColorRing(Context context, Ringtone ringtone) {
        if (ringtone == null) {
            return;
        }
        ToastUtils.show(context, "彩铃服务暂不可用");
    }

    /** Cancelling the carrier's colour ring-back tone goes through the operator too, which the app can't reach. */
    public static void deleteColorRing(Context context, Ringtone ringtone) {
        if (ringtone == null) {
            return;
        }
        ToastUtils.show(context, "彩铃服务暂不可用");
    }

    /** Shares the ringtone's name, singer and address as text, through the apps that take it. */
    public static void share(Context context, Ringtone ringtone) {
        if (ringtone == null || context == null) {
            return;
        }
        if (!hasUrl(ringtone)) {
            ToastUtils.show(context, "该铃声已下架");
            return;
        }
        String name = TextUtils.isEmpty(ringtone.getSingerName()) ? ringtone.getName()
                : ringtone.getName() + " - " + ringtone.getSingerName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + " " + ringtone.getUrl());
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "分享失败");
        }
    }

    /**
     * Fetches the ringtone when needed and makes it the sound of each chosen kind: incoming calls,
     * notifications, alarms. Without the right to change system settings the settings page for it
     * opens instead.
     */
    public static void setAsSystemRingtone(final Context context, final Ringtone ringtone, final boolean ring,
                                           final boolean notification, final boolean alarm) {
        if (ringtone == null || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(context, "设置失败");
            }
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = fetch(ringtone);
                Uri uri = file != null ? publish(context, ringtone, file, ring, notification, alarm) : null;
                if (uri != null) {
                    if (ring) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    }
                    if (notification) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                    }
                    if (alarm) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                    }
                }
                toast(context, uri != null ? "设置成功" : "设置失败");
            }
        });
    }

    /** Opens the standalone ringtone app on its start page, or its guide page when it isn't installed. */
    public static void openRingtoneCutter(Context context, Ringtone ringtone) {
        if (context == null) {
            return;
        }
        if (DisplayUtils.isInstalled(context, RINGTONE_APP)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(RINGTONE_APP, RINGTONE_APP_ENTRY));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ringtone != null) {
                intent.putExtra("ringtone", ringtone);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.show(context, "打开乐听铃声失败");
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RINGTONE_GUIDE_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DisplayUtils.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            }
        }
    }

    /** Saves the ringtone into the ringtones folder. */
    public static void download(final Context context, final Ringtone ringtone) {
        if (ringtone == null) {
            return;
        }
        if (!hasUrl(ringtone)) {
            ToastUtils.show(context, "该铃声已下架");
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = fetch(ringtone);
                toast(context, file != null ? "已下载到 " + file.getParent() : "下载失败");
            }
        });
    }

    private static boolean hasUrl(Ringtone ringtone) {
        return !TextUtils.isEmpty(ringtone.getUrl()) && !"null".equals(ringtone.getUrl());
    }

    /** The ringtone's file, fetched into the ringtones folder unless it is already there; null on failure. */
    private static File fetch(Ringtone ringtone) {
        if (!TextUtils.isEmpty(ringtone.getPath()) && new File(ringtone.getPath()).isFile()) {
            return new File(ringtone.getPath());
        }
        if (!hasUrl(ringtone)) {
            return null;
        }
        String url = ringtone.getUrl();
        String ext = ".mp3";
        int dot = url.lastIndexOf('.');
        int query = url.indexOf('?', dot);
        if (dot > url.lastIndexOf('/')) {
            ext = query > dot ? url.substring(dot, query) : url.substring(dot);
        }
        String name = (TextUtils.isEmpty(ringtone.getName()) ? ringtone.getId() : ringtone.getName() + "_" + ringtone.getId())
                .replaceAll("[\\\\/:*?\"<>|]", "_");
        File dir = new File(RINGTONE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name + ext);
        if (!file.isFile() && !FileUtils2.downloadFile(file.getAbsolutePath(), url)) {
            file.delete();
            return null;
        }
        ringtone.setPath(file.getAbsolutePath());
        return file;
    }

    /** Adds the file to the media store as a sound of the chosen kinds. */
    private static Uri publish(Context context, Ringtone ringtone, File file, boolean ring, boolean notification, boolean alarm) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(ringtone.getName()) ? file.getName() : ringtone.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, ringtone.getSingerName());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ring);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, notification);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, alarm);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try {
            return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void toast(final Context context, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context != null ? context : appContext, text);
            }
        });
    }
}
