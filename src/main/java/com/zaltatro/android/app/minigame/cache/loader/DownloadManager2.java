/*
 * Downloads gift animation zip packages through the shared file-manager download engine and
 * reports each one through a LoadCallback. Each item becomes a KGFile whose file hash is the MD5
 * of its URL. submitDownload stores a per-item listener in pendingCallbacks under that hash, then
 * hands the file to the engine. One engine listener, registered in the constructor for the
 * app-package holder type, finds the pending listener by the hash the engine reports and forwards
 * state and progress to it. An entry leaves the map on success, failure or stop, or at once when a
 * submission resolves immediately.
 */
package com.zaltatro.android.app.minigame.cache.loader;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 动画资源包下载
 */
public class DownloadManager2 {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadManager2 instance;

    /**
     * Per-download listener kept in pendingCallbacks; resKey here is the file hash, not the key
     * built by buildKey.
     */
    public interface DownloadListener2 {

        void onSucceeded(String resKey, String path);

        void onFailed(String resKey, int error);

        void onStopped(String resKey);

        void onDownloading(String resKey);

        void onProgress(String resKey, int progress);
    }

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Points the engine's app-package downloads at GiftCacheManager's base directory, which is
     * where handleDownloadedZip later looks for each zip. pendingCallbacks is already set when
     * this body runs, because Java runs field initializers first, so the listener can use it.
     */
    private DownloadManager2() {
        //用于存储动画Zip包的目录
        com.zaltatro.common.filemanager.service.download.DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(), GiftCacheManager.getInstance().getBaseDir());

        com.zaltatro.common.filemanager.service.download.DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(), new DownloadListenerHolder.DownloadListener2() {

            @Override
            public void onStateChanged(long jobId, KGDownloadingInfo info, int error) throws RemoteException {
                // The file hash is the MD5 of the URL used as the map key in submitDownload;
                // events for files not submitted here find no listener and are ignored.
                String resKey = info.getFileHash();
                if (TextUtils.isEmpty(resKey)) {
                    return;
                }
                DownloadManager2.DownloadListener2 listener = pendingCallbacks.get(resKey);
                if (listener == null) {
                    return;
                }
                // Succeeded, failed and stopped are terminal, so the listener is removed after the
                // call. Downloading leaves it in place for later events.
                if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    listener.onSucceeded(info.getFileHash(), info.getFilePath());
                    pendingCallbacks.remove(resKey);
                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    listener.onDownloading(info.getFileHash());
                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    listener.onFailed(info.getFileHash(), error);
                    pendingCallbacks.remove(resKey);
                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                    listener.onStopped(info.getFileHash());
                    pendingCallbacks.remove(resKey);
                }
            }

            @Override
            public void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException {
                String resKey = info.getFileHash();
                if (TextUtils.isEmpty(resKey)) {
                    return;
                }
                DownloadManager2.DownloadListener2 listener = pendingCallbacks.get(resKey);
                if (listener == null) {
                    return;
                }
                // Percentage is the downloaded fraction clamped to 0..1 and scaled, so 512 of 2048
                // bytes gives 0.25 and reports 25. A size of zero or less reports 0.
                int p = 0;
                if (info.getFileSize() > 0) {
                    p = (int) (Math.max(0.0f, Math.min(1.0f, (float) info.getDownloadedSize() / info.getFileSize())) * 100.0f);
                }
                listener.onProgress(info.getFileHash(), p);
            }

        }, true);
    }

    //==================以下是下载逻辑相关======================

    private ConcurrentMap<String, DownloadListener2> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Does nothing for an empty list or when no base directory is available. Items without a URL
     * are skipped. Every other item gets resPath set to the URL's path segment, which
     * handleDownloadedZip later joins to the base directory to find the zip.
     */
    public void downloadGifts(List<DownloadResItem> animInfos, ZipResourceLoader.LoadCallback callback) {
        if (!CollectionUtils.isNotEmpty(animInfos)) {
            return;
        }

        String base = GiftCacheManager.getInstance().getBaseDir();
        if (TextUtils.isEmpty(base)) {
            return;
        }

        int count = animInfos.size();
        for (int i = 0; i < count; i++) {
            DownloadResItem animInfo = animInfos.get(i);
            if (!TextUtils.isEmpty(animInfo.resUrl)) {
                animInfo.resPath = GiftUtils.getPathSegment(animInfo.resUrl);
                downloadOne(animInfo, callback);
            }
        }
    }

    /**
     * A failure maps to onFinished with failed true and the engine error. A stop maps to
     * onFinished with failed false and error 0. Downloading and progress events are ignored.
     */
    private void downloadOne(DownloadResItem animInfo, ZipResourceLoader.LoadCallback callback) {

        String resKey = buildKey(animInfo.resUrl);
        KGFile rectInfo = new KGFile();
        rectInfo.setKey(resKey);
        rectInfo.setUrl(animInfo.resUrl);
        rectInfo.setFileHash(Md5Utils.md5(animInfo.resUrl));
        rectInfo.setExtension("zip");//资源包也是zip
        submitDownload(rectInfo, new FileHolder(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(), FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getName() + "_" + resKey),
                new DownloadListener2() {

                    @Override
                    public void onSucceeded(String resKey, String path) {
                        if (callback != null) {
                            callback.onSuccess(animInfo);
                        }
                    }

                    @Override
                    public void onFailed(String resKey, int error) {
                        if (callback != null) {
                            callback.onFinished(animInfo, true, error);
                        }
                    }

                    @Override
                    public void onStopped(String resKey) {
                        if (callback != null) {
                            callback.onFinished(animInfo, false, 0);
                        }
                    }

                    @Override
                    public void onDownloading(String resKey) {

                    }

                    @Override
                    public void onProgress(String resKey, int progress) {

                    }
                });
    }

    /**
     * The key is the URL with a fixed prefix, so the same URL always yields the same key and
     * holder name.
     */
    private String buildKey(String url) {
        //通过resUrl来构建唯一的key
        return "GDX_KEY_" + url;
    }

    /**
     * The listener is stored before the engine call, so a state change reported during download()
     * can already find it. A null job counts as id -1 and fails at once with error -1. Id 0 means
     * the task already exists: if the engine has a file path, success is reported immediately,
     * otherwise the listener waits for engine events, as it does for a positive id. Returns the
     * job id.
     */
    private long submitDownload(KGFile rectInfo, FileHolder holder, DownloadListener2 listener) {
        pendingCallbacks.put(rectInfo.getFileHash(), listener);

        KGDownloadJob job = com.zaltatro.common.filemanager.service.download.DownloadManager2.download(rectInfo, holder, true);
        long jobId = job != null ? job.getJobId() : -1;
        if (jobId == 0) {//任务已存在时，若已有下载路径则直接回调成功
            KGFileDownloadInfo downloadInfo = com.zaltatro.common.filemanager.service.download.DownloadManager2.getDownloadInfo(rectInfo.getFileHash());
            if (downloadInfo != null) {
                String path = downloadInfo.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    listener.onSucceeded(downloadInfo.getFileHash(), path);
                    pendingCallbacks.remove(rectInfo.getFileHash());
                }
            }

        } else if (jobId < 0) {
            listener.onFailed(rectInfo.getFileHash(), -1);
            pendingCallbacks.remove(rectInfo.getFileHash());
        }

        return jobId;
    }
}
