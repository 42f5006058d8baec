/*
 * Provides actions for the playlist screen. saveCover downloads a cover image with Glide and
 * writes it into the app's save directory under a name built from the MD5 of its URL. It then asks
 * the media scanner to index the file and shows a toast with the result. shareToMusicZone builds
 * share parameters from a Playlist. It opens the share screen for a logged-in user; otherwise it
 * prompts for login, records a trace event and opens the login screen. isMusicZoneEnabled reads a
 * config flag.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiczone.MusicZoneShareParams;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;

public class SpecialHelper {

    public static void saveCover(String url, DelegateFragment fragment) {

        // With no network this returns silently, without a toast.
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (DebugLog.DEBUG) DebugLog.log("devsdf", "There is no cover url");
            return;
        }

        // Removes the "/{size}/" placeholder segment: ".../{size}/a.jpg" becomes ".../a.jpg".
        url = url.replace("/{size}/", "/");

        // url is reassigned above, so the anonymous target cannot capture it; url2 is an
        // effectively final copy.
        final String url2 = url;

        // Glide loads asynchronously and later calls onResourceReady or onLoadFailed, so saveCover
        // returns before anything is saved.
        Glide.with(fragment.getContext())
                .load(url).asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object arg0, GlideAnimation arg1) {
                        saveBitmap((Bitmap) arg0, arg1);
                    }

                    public void saveBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap == null) return;

                        String name;
                        if (!TextUtils.isEmpty(url2)) {
                            // Naming the file by the MD5 of the normalized URL maps the same cover
                            // to the same file, which lets the existence check below detect an
                            // earlier save.
                            name = new Md5Utils()
                                    .getMd5(url2) + ".jpg";
                        } else {
                            name = System.currentTimeMillis() + ".jpg";
                        }

                        String folder = FileUtils2.getSaveDir();
                        if (TextUtils.isEmpty(folder)) {
                            ToastUtils.show(fragment.getContext(), "保存封面失败");
                            return;
                        }
                        String filePath = folder + File.separator + name;
                        // An existing file is not overwritten; the user is told the cover is
                        // already saved.
                        if (!FileUtils2.isFileExist(filePath)) {
                            ImageSaver.saveBitmap(bitmap, filePath);
                            // Success is judged by whether the file exists after
                            // ImageSaver.saveBitmap, not by a return value.
                            if (FileUtils2.isFileExist(filePath)) {
                                // The media-scanner broadcast makes the saved image visible to
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                                Uri uri = Uri.fromFile(new LocalFile(filePath));
                                intent.setData(uri);
                                BroadcastHelper.sendBroadcast(intent);

                                ToastUtils.show(fragment.getContext(), "保存封面成功");
                            } else {
                                ToastUtils.show(fragment.getContext(), "保存封面失败");
                            }
                        } else {
                            ToastUtils.show(fragment.getContext(), "封面已保存到本地");
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable error) {
                        // A failed load is only logged in debug builds; the user sees no toast.
                        if (DebugLog.DEBUG) DebugLog.log("devsdf", "load the cover fail");
                    }

                });
    }

    public static void shareToMusicZone(Playlist playlist, DelegateFragment fragment) {
        if (playlist == null) {
            return;
        }
        final MusicZoneShareParams builder = new MusicZoneShareParams();
        builder.type = 2;
        // shareId joins the user id, the object id and the suffix for type 2 with "-". For
        // example, user 100 and object 55 give "100-55-" followed by that suffix.
        builder.shareId = UserPrefs.getValidUserId()
                + "-" + playlist.getObjectId() + "-" +
                MusicZoneShareParams.getTypeSuffix(builder.type);
        builder.listName = playlist.getListName();
        builder.userId = UserPrefs.getValidUserId();
        builder.flag = 0;
        builder.objectId = playlist.getObjectId();
        builder.originId = playlist.getOriginId();
        builder.source = 2;
        builder.url = playlist.getUrl(0);

        // The parameters are built first, but without a valid user they are dropped. Instead the
        // method shows the login toast, records SHARE_LOGIN_REQUIRED and opens the login screen.
        if (!UserPrefs.hasValidUser()) {
            fragment.showToast(com.zaltatro.common.R.string.report_login);
            EasyTraceTask loginTask = new EasyTraceTask(fragment.getContext(),
                    EasyTraceEvent.SHARE_LOGIN_REQUIRED);
            BackgroundServiceUtil.trace(loginTask);
            KGSystemUtil.startLoginFragment(fragment.getContext(), true, "其他");
            return;
        }

        NavigationMoreUtils.startMusicZoneShare(fragment.getContext(), builder.build());
    }

    public static boolean isMusicZoneEnabled() {
        // A missing config value counts as 1, so the feature is on unless the config sets another
        // number.
        return ConfigManager.getInstance().getInt(AppConstants.MUSIC_ZONE_ENABLED, 1) == 1;
    }
}
