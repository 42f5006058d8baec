package com.zaltatro.common.utils;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads app packages (apk) through the file manager's download service into the download apk
 * folder, and tells each download's listener its steps; the task id it reports is the package's
 * url, which is also the file's key.
 */
public class ApkDownloader {

    /** A package download's steps, by its task id (the url). */
    public interface DownloadListener extends DownloadUtil.DownloadListener {
    }

    private static final ApkDownloader INSTANCE = new ApkDownloader();
    private static final FileHolder APK_HOLDER = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(),
            FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getName());

    private final Map<String, DownloadListener> listeners = new HashMap<>();
    private boolean registered;

    public static ApkDownloader getInstance() {
        return INSTANCE;
    }

    private final DownloadListenerHolder.DownloadListener2 stateListener = new DownloadListenerHolder.DownloadListener2() {
        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException {
            DownloadListener listener = listenerOf(info);
            long size = info.getFileSize();
            if (listener != null && size > 0) {
                listener.onProgress(info.getUrl(), (int) (info.getReceivedSize() * 100 / size));
            }
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo info, int errorCode) throws RemoteException {
            DownloadListener listener = listenerOf(info);
            if (listener == null) {
                return;
            }
            DownloadState state = info.getState();
            String url = info.getUrl();
            if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                forget(url);
                listener.onComplete(url, info.getFilePath());
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                forget(url);
                listener.onError(url, errorCode);
            } else if (state == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                listener.onStop(url);
            }
        }
    };

    private synchronized DownloadListener listenerOf(KGDownloadingInfo info) {
        return info == null || info.getUrl() == null ? null : listeners.get(info.getUrl());
    }

    private synchronized void forget(String url) {
        listeners.remove(url);
    }

    /**
     * Starts downloading the package at url as fileName into the download apk folder; source names
     * the module that asks, md5 (may be empty) the package's expected digest. Returns the download
     * job's id, or -1 when the download service can't take it (the listener then hears onError).
     */
    public long startDownload(int source, String fileName, String md5, String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || !DownloadManager2.isAvailable()) {
            if (listener != null) {
                listener.onError(url, -1);
            }
            return -1;
        }
        synchronized (this) {
            if (listener != null) {
                listeners.put(url, listener);
            }
            if (!registered) {
                registered = DownloadManager2.registerListener(APK_HOLDER.getHolderKey(), stateListener, true);
            }
        }
        KGFile file = new KGFile();
        file.setDownloadUrls(new String[]{url});
        file.setFileKey(url);
        file.setExtName("apk");
        file.setFileType(16);
        file.setHash(md5);
        String name = TextUtils.isEmpty(fileName) ? String.valueOf(url.hashCode()) + ".apk" : fileName;
        file.setFileName(name);
        file.setFilePath(new File(StoragePaths.downApkDir, name).getPath());
        KGDownloadJob job = DownloadManager2.addDownload(file, APK_HOLDER, false, false);
        if (job == null) {
            forget(url);
            if (listener != null) {
                listener.onError(url, -1);
            }
            return -1;
        }
        if (listener != null) {
            listener.onStart(url);
        }
        return job.getJobId();
    }

    /**
     * Cancels the download of the package at url and drops its partial file; its listener is no
     * longer told of it. source names the module that asks, as at the start.
     */
    public void cancel(int source, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        forget(url);
        DownloadManager2.cancelDownload(url);
    }

    /** The same start under the name other modules use. */
    public long download(int source, String fileName, String md5, String url, DownloadListener listener) {
        return startDownload(source, fileName, md5, url, listener);
    }
}
