package com.zaltatro.fanxing.liveroom.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.ApkDownloader;
import com.zaltatro.common.utils.SystemUtils;

/**
 * Gets a partner app for a guided download: opens it when it is installed, else downloads its
 * package (through {@link ApkDownloader}) and tells the callback each step; a finished package is
 * handed to the installer when installWhenDone is set.
 */
public class KanAppDownLoadHelper {

    /** The steps of the download; hash is the package url's hash. */
    public interface DownloadCallback {

        void onProgress(int hash, KGDownloadingInfo downloadingInfo);

        /** The user asked for the download (isDownloadAction) or for a running one, at startTime. */
        void onDownloadAction(String startTime, boolean isDownloadAction);

        void onError(int hash, String errorMsg);

        void onDownloadStarted();
    }

    private static final FileHolder APK_HOLDER = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(),
            FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getName());

    private final Context context;
    private final String url;
    private final DownloadCallback callback;
    private final boolean installWhenDone;
    /** The callers' two further options; no step of this helper reads them. */
    private final boolean option2;
    private final boolean option3;
    /** The package name of the app. */
    private final String appIdentifier;

    public KanAppDownLoadHelper(Context context, String url, DownloadCallback callback, boolean installWhenDone,
                                boolean option2, boolean option3, String appIdentifier) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.installWhenDone = installWhenDone;
        this.option2 = option2;
        this.option3 = option3;
        this.appIdentifier = appIdentifier;
    }

    public boolean isAppInstalled() {
        return !TextUtils.isEmpty(appIdentifier) && SystemUtils.isAppInstalled(context, appIdentifier);
    }

    /** Opens the installed app at its launcher page; false when it has none. */
    public boolean launchApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appIdentifier);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The running (or stopped) download of the package, or null when there is none. */
    public KGDownloadingInfo getDownloadingInfo() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (KGDownloadingInfo info : DownloadManager2.getDownloadingInfos(APK_HOLDER)) {
            if (info != null && url.equals(info.getUrl())) {
                return info;
            }
        }
        return null;
    }

    /** The package is being downloaded already: a stopped download goes on, a running one stays. */
    public void handleDownloading() {
        callback.onDownloadAction(String.valueOf(System.currentTimeMillis()), false);
        KGDownloadingInfo info = getDownloadingInfo();
        if (info != null && (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP
                || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED)) {
            DownloadManager2.resumeDownload(url);
        }
    }

    public void startDownload() {
        callback.onDownloadAction(String.valueOf(System.currentTimeMillis()), true);
        ApkDownloader.getInstance().startDownload(0, null, "", url, new ApkDownloader.DownloadListener() {
            @Override
            public void onStart(String key) {
                callback.onDownloadStarted();
            }

            @Override
            public void onProgress(String key, int percent) {
                callback.onProgress(hash(), getDownloadingInfo());
            }

            @Override
            public void onStop(String key) {
            }

            @Override
            public void onComplete(String key, String filePath) {
                if (installWhenDone) {
                    SystemUtils.installApk(context, filePath);
                }
            }

            @Override
            public void onError(String key, int errorCode) {
                callback.onError(hash(), String.valueOf(errorCode));
            }
        });
    }

    private int hash() {
        return url == null ? 0 : url.hashCode();
    }
}
