/*
 * Singleton that starts, restarts, cancels and tracks app package downloads through
 * DownloadManager2 under one app-package file holder, and passes download events on to page-level
 * listeners keyed by url. The constructor registers one internal DownloadListener2 with the
 * manager. Its progress and state callbacks collect every registered listener whose getUrl matches
 * the event url, ignoring case, and call the matching method. startDownload reports onStart or
 * onRetry itself, while progress, success, failure and stop come back through the manager
 * callbacks. release unregisters from the manager and drops all listeners before the instance is
 * replaced.
 */
package com.zaltatro.android.ads.gdt;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Web页面App下载工具类
 */
public class GdtWebDownloader {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GdtWebDownloader instance = null;
    /**
     * Every query, add and registration in this class uses this one holder, so only downloads
     * filed under the app-package type are seen.
     */
    private final static FileHolder appFileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getId(),
            FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getName());
    /**
     * Bridge from the download manager's callbacks to the url-keyed listeners. It is built before
     * the constructor body runs, so the registration there never receives null.
     */
    private DownloadListenerHolder.DownloadListener2 downloadListener = new DownloadListenerHolder.DownloadListener2() {
        @Override
        public void onProgressChanged(long taskId, KGDownloadingInfo downInfo)
                throws RemoteException {
            String url = downInfo.getUrl();
            long downloadedSize = downInfo.getReceivedSize();
            long fileSize = downInfo.getFileSize();
            // Multiplies in long before converting, then divides as float and truncates: 512 of
            // 2048 bytes gives 51200 / 2048 = 25. A zero file size yields an infinite or NaN
            // quotient, which the int cast turns into Integer.MAX_VALUE or 0.
            int progress = (int) ((float) (downloadedSize * 100) / fileSize);
            List<GdtWebDownloader.DownloadListener2> applicableListeners = getListenersForUrl(url);
            for (GdtWebDownloader.DownloadListener2 downloadListener : applicableListeners) {
                downloadListener.onProgress(progress);
            }
            DebugLog.debug("GdtWebDownloader", "onProgressChanged url：" + url + "--progress:" + progress);
        }

        @Override
        public void onStateChanged(long taskId, KGDownloadingInfo downInfo, int registerId)
                throws RemoteException {
            String url = downInfo.getUrl();
            long downloadedSize = downInfo.getReceivedSize();
            long fileSize = downInfo.getFileSize();
            int progress = (int) ((float) (downloadedSize * 100) / fileSize);
            DownloadState downloadState = downInfo.getState();
            DebugLog.debug("GdtWebDownloader", "url：" + url + "--progress:" + progress + "----downloadState" + downloadState);
            // A succeeded state is only passed on as success when getExistingFilePath also finds
            // the finished file on disk; otherwise listeners get onFail.
            if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {

                if (!TextUtils.isEmpty(getExistingFilePath(url))) {
                    List<GdtWebDownloader.DownloadListener2> applicableListener = getListenersForUrl(url);
                    for (GdtWebDownloader.DownloadListener2 downloadListener : applicableListener) {
                        downloadListener.onDownloadSuccess();
                    }
                } else {
                    List<GdtWebDownloader.DownloadListener2> applicableListener = getListenersForUrl(url);
                    for (GdtWebDownloader.DownloadListener2 downloadListener : applicableListener) {
                        downloadListener.onFail();
                    }
                }
            } else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                List<GdtWebDownloader.DownloadListener2> applicableListener = getListenersForUrl(url);
                for (GdtWebDownloader.DownloadListener2 downloadListener : applicableListener) {
                    downloadListener.onFail();
                }
            } else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                List<GdtWebDownloader.DownloadListener2> applicableListeners = getListenersForUrl(url);
                for (GdtWebDownloader.DownloadListener2 applicableListener : applicableListeners) {
                    applicableListener.onStop();
                }
            }
        }

    };

    /**
     * The unsynchronized check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each building one.
     */
    public static GdtWebDownloader getInstance() {
        if (instance == null) {
            synchronized (GdtWebDownloader.class) {
                if (instance == null) {
                    instance = new GdtWebDownloader();
                }
            }
        }
        return instance;
    }

    private List<DownloadListener2> listeners = new ArrayList<>();

    private GdtWebDownloader() {
        DownloadManager2.registerListener(appFileHolder.getHolderKey(), downloadListener, true);
    }

    /**
     * Unregisters the shared instance and clears it, so the next getInstance builds a new one that
     * registers with the manager again.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        instance.unregister();
        instance = null;
    }

    private void unregister() {
        listeners.clear();
        DownloadManager2.removeListener(appFileHolder.getHolderKey(), downloadListener);
    }

    /**
     * 取消下载
     *
     * @param url app下载url
     */
    public boolean cancel(String url) {
        // findTaskId returns the matching entry's getDownloadedSize value, or -1. Only a positive
        // value leads to cancelDownload and true, so no match, or a value of 0, returns false.
        long taskId = findTaskId(url);
        if (taskId > 0) {
            DownloadManager2.cancelDownload(taskId);
            return true;
        }
        return false;
    }

    private long findTaskId(String url) {
        List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(appFileHolder);
        if (downloadingInfos != null) {
            for (KGDownloadingInfo info : downloadingInfos) {
                if (url.equalsIgnoreCase(info.getUrl())) {
                    return info.getDownloadedSize();
                }
            }
        }
        return -1;
    }

    /**
     * Returns a new list, so callbacks that add or remove listeners while the caller loops over
     * the result do not disturb that loop. An empty or null url gives an empty list, and null
     * entries are skipped.
     */
    private List<DownloadListener2> getListenersForUrl(String url) {
        List<DownloadListener2> applicableListeners = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return applicableListeners;
        }
        DownloadListener2 downloadListener2;
        Iterator<DownloadListener2> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            downloadListener2 = iterator.next();
            if (downloadListener2 != null) {
                if (url.equalsIgnoreCase(downloadListener2.getUrl())) {
                    applicableListeners.add(downloadListener2);
                }
            }
        }
        return applicableListeners;
    }

    public boolean startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            DebugLog.error("GdtWebDownloader", "downApp fail because url null");
            return false;
        }
        //判断是否有重复下载
        List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(appFileHolder);
        // An entry with the same url, compared ignoring case, counts as already added whatever its
        // state. Only a failed or stopped one is restarted, after its listeners get onRetry, and
        // the method then returns false.
        boolean addDownloadAlready = false;
        if (downloadingInfos != null) {
            for (KGDownloadingInfo info : downloadingInfos) {
                if (url.equalsIgnoreCase(info.getUrl())) {
                    addDownloadAlready = true;
                    if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED
                            || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                        List<DownloadListener2> applicableListeners = getListenersForUrl(url);
                        for (DownloadListener2 listener : applicableListeners) {
                            listener.onRetry();
                        }
                        DownloadManager2.restartDownload(info.getJobId());
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug("GdtWebDownloader", "checkDownload already add download stateNow:" + info.getState());
                    }
                    break;
                }
            }
        }
        if (!addDownloadAlready) {
            // The url is both the only download url and the file key, which is how
            // getExistingFilePath later finds the file by url.
            KGFile file = new KGFile();
            file.setDownloadUrls(new String[]{url});
            file.setFileKey(url);
            file.setExtName("apk");
            file.setFileType(16);
            if (DebugLog.isDebug) {
                DebugLog.debug("GdtWebDownloader", "checkDownload insertDownloadFile");
            }
            // Listeners get onStart and the method returns true even when addDownload returns
            // null; the null check only guards the log line.
            KGDownloadJob downloadJob = DownloadManager2.addDownload(file, appFileHolder, true, false);
            List<DownloadListener2> applicableListeners = getListenersForUrl(url);
            for (DownloadListener2 listener : applicableListeners) {
                listener.onStart();
            }
            if (downloadJob != null) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("GdtWebDownloader", "新增下载任务 " + downloadJob.getJobId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取下载信息
     *
     * @return 下载信息
     */
    public static KGDownloadingInfo getDownloadingInfo(String url) {
        // Returns the first manager entry whose url matches ignoring case, or null when none does
        // or the manager returns no list.
        List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(appFileHolder);
        if (downloadingInfos != null) {
            for (KGDownloadingInfo info : downloadingInfos) {
                if (url.equalsIgnoreCase(info.getUrl())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 文件时候存在
     *
     * @param url 下载url
     */
    public static String getExistingFilePath(String url) {
        // A path is returned only when the file record exists, its file is on disk, and the
        // manager's download info reports status 1; otherwise the result stays null.
        String existingFilePath = null;
        // The app's file key is its download url (startDownload sets it so).
        KGFile file = FileQuery.getFile(url);
        if (file != null && FileUtils2.exists(file.getFilePath())) {
            boolean isDownloadFinish = false;
            KGFileDownloadInfo fileDownloadInfo = DownloadManager2.getFileDownloadInfo(url);
            if (fileDownloadInfo != null) {
                int downloadStatus = fileDownloadInfo.getDownloadStatus();
                if (downloadStatus == 1) {
                    isDownloadFinish = true;
                }
            }
            if (isDownloadFinish) {
                String path = file.getFilePath();
                // The path is checked again after the status lookup, and only an existing file
                // yields a result.
                if (!FileUtils2.exists(path)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("GdtWebDownloader", "checkFileExist file not exist");
                    }
                } else {
                    DebugLog.debug("GdtWebDownloader", "checkFileExist already download");
                    existingFilePath = path;
                }
            }
        }
        return existingFilePath;
    }


    /**
     * True exactly when getExistingFilePath yields a non-empty path.
     */
    public static boolean isDownloaded(String url) {
        return !TextUtils.isEmpty(getExistingFilePath(url));
    }

    /**
     * Duplicates are found with contains, which uses equals, so adding the same listener twice
     * registers it once.
     */
    public void addListener(DownloadListener2 downloadListener) {
        if (listeners.contains(downloadListener)) {
            DebugLog.debug("GdtWebDownloader", "addDownProgressListener direct return ,because already contain");
            return;
        }
        listeners.add(downloadListener);
    }

    public void removeListener(DownloadListener2 downloadListener) {
        listeners.remove(downloadListener);
    }

    /**
     * Matches are collected first and removed in one removeAll, since removing inside the for-each
     * loop would throw ConcurrentModificationException.
     */
    public void removeListeners(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<DownloadListener2> temp = new ArrayList<>();
        for (DownloadListener2 listener : listeners) {
            if (url.equalsIgnoreCase(listener.getUrl())) {
                temp.add(listener);
            }
        }
        listeners.removeAll(temp);
    }


    /**
     * Callbacks for one download url: onStart and onRetry come from startDownload, and the rest
     * come from the manager events. getUrl decides which events a listener receives.
     */
    public interface DownloadListener2 {
        void onProgress(int progress);

        void onDownloadSuccess();

        void onFail();

        void onStop();

        void onStart();

        void onRetry();

        String getUrl();
    }

}
