/*
 * Downloads an intro video once into the temp directory, and sends the user to the device home
 * screen on request. downloadIntroVideo does nothing when the final file already exists. Otherwise
 * it fetches the video asynchronously, writes the bytes to a temp path and renames that to the
 * final path, so a failed write never leaves a file at videoFilePath, which introVideoExists
 * checks. launchHomeScreen checks network and online mode, sets two preference flags and starts
 * the home intent.
 */
package com.zaltatro.android.audioidentify.helper;

import android.content.Context;
import android.content.Intent;

import c.s;
import c.t;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;

import okhttp3.ResponseBody;

import java.io.File;

public class VideoIntroUtils {
    /**
     * The existence of this file is the only sign of a finished download.
     */
    public static final String videoFilePath = StoragePaths.tempFileDir + "/distinguish_guide_new.mp4";
    public static final String tempFilePath = StoragePaths.tempFileDir + "/distinguish_guide_new.temp";

    interface VideoDownloadApi {
        @retrofit2.http.GET
        c.b_2<ResponseBody> fetchVideo();
    }

    public static void downloadIntroVideo() {
        // Once the file is present it is never downloaded again, even if the remote video changes.
        if (introVideoExists()) {
            if (DebugLog.DEBUG) {
                DebugLog.d("VideoIntroUtils", "VideoIntroUtils file exist return");
            }
            return;
        }
        new t.a_2()
                .b("AUDIO IDENTIFY")
                .a(new String[]{"http://media.example/distinguish_guide_2020_7_13.mp4"})
                .a()
                .b()
                .a(VideoDownloadApi.class)
                .fetchVideo()
                .a(new c.d_2<ResponseBody>() {
                    @Override
                    public void a(c.b_2<ResponseBody> call, s<ResponseBody> apiResponse) {
                        // The whole response body is read into memory before it is written.
                        if (apiResponse != null) {
                            try {
                                File tempLoaclFile = new LocalFile(tempFilePath);
                                // A leftover temp file from an earlier attempt is deleted so the
                                // write starts fresh.
                                if (tempLoaclFile.exists()) {
                                    FileUtils2.deleteFile(tempLoaclFile);
                                }
                                FileUtils2.writeBytes(tempFilePath, apiResponse.d().bytes());
                                FileUtils2.renameFile(tempFilePath, videoFilePath);
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("VideoIntroUtils", "VideoIntroUtils file download success");
                                }
                            } catch (Exception e) {
                                // Errors are only printed; since the final file is still absent,
                                // the next call tries again.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void a(c.b_2<ResponseBody> call, Throwable throwable) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("VideoIntroUtils", "VideoIntroUtils file download fail");
                        }
                    }
                });
    }


    /**
     * 检测本地是否有视频文件
     */
    public static boolean introVideoExists() {
        if (new LocalFile(videoFilePath).exists()) {
            return true;
        }
        return false;
    }

    public static void launchHomeScreen(Context context) {
        // With no network a toast is shown, and in offline mode a dialog is shown; in both cases
        // the home screen is not opened.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(context);
        } else {
            try {
                // Both flags are set before leaving the app, and they stay set even if
                // startActivity then fails.
                UserPrefs.setKey184Enabled(true);
                UserPrefs.setKey185Enabled(true);
                // ACTION_MAIN with CATEGORY_HOME opens the launcher, which puts this app in the
                // background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
