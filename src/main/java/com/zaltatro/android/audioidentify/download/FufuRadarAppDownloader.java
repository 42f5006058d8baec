/*
 * Downloads, stores and installs a companion app package, and can check for it or launch it once
 * installed. startDownload hands the job to ApkDownloader with a single DownloadCallback. That
 * callback updates the shared state and progress fields and passes each event on to the registered
 * listeners. On completion a background task copies the file into the APK directory and records
 * its path and size, then posts to the main thread to start installation and, 500 ms later, tells
 * listeners the download stopped. cancelDownload and each ending callback reset jobId to -1, the
 * value meaning no job.
 */
package com.zaltatro.android.audioidentify.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ApkDownloader;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.helper.PrefsHelper;

import java.io.File;
import java.util.HashMap;

public class FufuRadarAppDownloader {
    /**
     * Volatile plus the second null check inside the lock means only one instance is created even
     * when threads race on first access.
     */
    private static volatile FufuRadarAppDownloader instance;

    public static FufuRadarAppDownloader getInstance() {
        if (instance == null) {
            synchronized (FufuRadarAppDownloader.class) {
                if (instance == null) {
                    instance = new FufuRadarAppDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 回调接口
     */
    private DownloadCallback callback = new DownloadCallback();

    /**
     * -1 means no job is held. cancelDownload only asks the downloader to cancel when this holds
     * another value.
     */
    private volatile long jobId = -1;
    // 0 空闲, 1 下载中, 2 下载完成, 3 下载失败
    private int state = 0;
    private int progress = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are keyed by caller id, so adding with an id already in use replaces the earlier
     * listener. Every access locks on the map itself.
     */
    private HashMap<String, DownloadListener> listeners = new HashMap<String, DownloadListener>(
            0);
    private Context context = KGCommonApplication.getContext();

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        return state == 1;
    }

    /***
     * 启动识曲应用
     */
    public void launchApp() {
        try {
            ToastUtils.showText(context, "正在打开旋律探测器，请稍候");
            // getLaunchIntentForPackage returns null when the app is not installed. The putExtra
            // call then throws, and the catch below only logs it after the toast has already been
            // shown.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.zaltatro.shiqutouch");
            intent.putExtra("fromType", 0);
            if (!(context instanceof Activity)) {
                //非Activity的Context启动Activity需要添加Intent.FLAG_ACTIVITY_NEW_TASK的标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /***
     * 识曲应用是否已安装
     */
    public static boolean isAppInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is unknown; the exception is logged and the
            // null result maps to false.
            packageInfo = KGCommonApplication.getContext().getPackageManager().getPackageInfo("com.zaltatro.shiqutouch",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开始下载
     *
     * @param context 上下文环境
     */
    public void startDownload(Context context) {
        // Network availability is checked first, then the app's online mode. Either failure shows
        // its own message and starts nothing.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.b2v);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeTip(context);
            return;
        }
        try {
            // Any earlier copy of the package in the APK directory is deleted before the new job
            // starts.
            String apkName = KtvConstants.apkDir + "shiqutouch.apk";
            File file = new LocalFile(apkName);
            if (file.exists()) {
                FileUtils2.delete(file);
            }
            // The same numeric id and URL are passed to cancel, so together they identify this
            // job. The returned id is kept only to know that a job exists.
            jobId = ApkDownloader.getInstance().startDownload(1010,
                    "shiqutouch", "", "https://applink.example/download/21/590", callback);
            if (DebugLog.isDebug()) {
                DebugLog.debug("FufuRadarAppDownloadDelegate", "startDownloadApk mJobId=" + jobId);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            ToastUtils.showText(this.context, "下载失败，请重试");
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        String url = "https://applink.example/download/21/590";
        if (jobId != -1) {
            ApkDownloader.getInstance().cancel(1010, url);
        }
        jobId = -1;
        // onStop is called directly so listeners hear about the stop and state returns to idle
        // even when no job was running.
        if (callback != null) {
            callback.onStop(null);
        }
    }

    /**
     * 添加下载状态监听器
     *
     * @param id       ID
     * @param listener 回调接口
     */
    public void addListener(String id, DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(id, listener);
        }
    }

    /**
     * 移除下载状态监听器
     *
     * @param id 监听器ID
     */
    public void removeListener(String id) {
        synchronized (listeners) {
            listeners.remove(id);
        }
    }

    /**
     * 获取当前状态
     *
     * @return 当前状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取当前进度
     *
     * @return 当前进度
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 内部类,实现下载回调
     */
    private class DownloadCallback implements ApkDownloader.DownloadListener {
        @Override
        public void onStart(final String url) {
            state = 1;
            progress = 0;

            try {
                synchronized (listeners) {
                    // Listeners run while the map is locked, and each call has its own try so one
                    // throwing listener does not stop the rest. The same pattern repeats in every
                    // notification below.
                    for (DownloadListener callback : listeners.values()) {
                        try {
                            callback.onDownloadStart();
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        @Override
        public void onProgress(final String url, int sumprogress) {
            // Progress is clamped to 0..100, so -5 becomes 0 and 130 becomes 100, and getProgress
            // never returns values outside that range.
            if (sumprogress < 0) {
                sumprogress = 0;
            } else if (sumprogress > 100) {
                sumprogress = 100;
            }
            progress = sumprogress;

            try {
                synchronized (listeners) {
                    for (DownloadListener callback : listeners.values()) {
                        try {
                            callback.onDownloadProgress(progress);
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        @Override
        public void onComplete(final String url, final String filePath) {
            // State stays 1 (downloading) here. It only moves to 2 after the copy in
            // onDownloadComplete, which runs on the background executor because it does file I/O.
            jobId = -1;

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    onDownloadComplete(url, filePath);
                }
            });
        }

        @Override
        public void onError(final String url, final int reason) {
            state = 3;
            jobId = -1;

            try {
                synchronized (listeners) {
                    for (DownloadListener callback : listeners.values()) {
                        try {
                            callback.onDownloadFailed(reason);
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }

            if (DebugLog.isDebug()) {
                DebugLog.debug("FufuRadarAppDownloadDelegate", "onStateChanged failed errorCode=" + reason);
            }
            // Listeners hear onDownloadFailed at once. notifyDownloadResult later sends
            // onDownloadStopped(false) and may show a no-connection toast.
            notifyDownloadResult(null, false);
        }

        @Override
        public void onStop(String url) {
            jobId = -1;
            if (DebugLog.isDebug()) {
                DebugLog.debug("FufuRadarAppDownloadDelegate", "onStateChanged onStop");
            }

            // Stopping returns to idle rather than to the failed state, and listeners get
            // onDownloadError.
            state = 0;

            try {
                synchronized (listeners) {
                    for (DownloadListener callback : listeners.values()) {
                        try {
                            callback.onDownloadError();
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 下载完成后保存APK文件并通知安装
     */
    private void onDownloadComplete(String url, String tempPath) {
        try {
            File tempFile = new File(tempPath);
            // The size is taken from the temporary file before copying, and this is the size
            // saveApkInfo records.
            long size = tempFile.length();

            // The stored copy keeps the temporary file's name but lives in the APK directory. That
            // folder is created if missing, and any existing file of the same name is replaced.
            String path = KtvConstants.apkDir + tempFile.getName();
            LocalFile app = new LocalFile(KtvConstants.apkDir);
            if (!app.exists() || !app.isDirectory()) {
                app.mkdirs();
            }

            if (FileUtils2.isFileExist(path)) {
                FileUtils2.deleteFile(path);
            }
            FileUtils2.copyFile(tempPath, path);

            LocalFile newFile = new LocalFile(path);
            // Success is judged only by the copied file existing. The temporary file is removed
            // only after that, and an exception anywhere reports failure instead.
            if (newFile.exists()) {
                state = 2;
                saveApkInfo(path, size);
                notifyDownloadResult(newFile, true);

                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            notifyDownloadResult(null, false);
        }
    }

    /**
     * 通知外界App下载的结果
     */
    private void notifyDownloadResult(final LocalFile apk, final boolean success) {
        // Posting to the main looper keeps the install prompt and the toast on the UI thread. The
        // failure toast appears only when there is no connection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    installApk(apk);
                } else {
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.showToast(context, R.string.bnf);
                    }
                }
                // Listeners hear onDownloadStopped 500 ms after the install step was started, each
                // with the same success flag.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (listeners) {
                                for (DownloadListener curCallback : listeners.values()) {
                                    try {
                                        curCallback.onDownloadStopped(success);
                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * 安装apk
     */
    private void installApk(LocalFile apk) {
        installApkFile(apk);
    }

    /**
     * 通知安装apk
     */
    public void installApkFile(File apk) {
        // A null file is ignored, and installation errors are logged rather than thrown.
        if (apk == null) {
            return;
        }
        try {
            DisplayUtils.installApk(this.context, apk.getAbsolutePath());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 把下载的APK信息保存到本地
     */
    public void saveApkInfo(String path, long size) {
        // The path and byte size are stored under keys tied to the companion package name.
        PrefsHelper.getInstance().putString("audio_identify_app_apk_path_com.zaltatro.shiqutouch", path);
        PrefsHelper.getInstance().putLong("audio_identify_app_apk_size_com.zaltatro.shiqutouch", size);
    }
}
