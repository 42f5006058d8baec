/*
 * Downloads audio ad files into a cache directory through the shared download manager and tells
 * registered delegates when a file is ready. startDownload submits a job; if the file was
 * downloaded before, it reports the file at once, and otherwise it parks the task in pendingJobs
 * under its job id. The listener installed by syncTask maps download states to the task's numeric
 * states. A success removes the task from pendingJobs and notifies every delegate. Polling starts
 * with startDownload and stops after each notification, so the next startDownload registers it
 * again.
 */
package com.zaltatro.framework.audioad.delegate;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.ipc.core.IpcHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioAdDownloadManager {

    /**
     * IpcHelper runs this after startPolling. It registers a fresh DownloadStateListener for
     * downloads filed under the audio ad holder name.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            DownloadManager2.registerListener(AUDIO_AD_HOLDER.getName(), new DownloadStateListener(), true);
        }
    };
    private List<AudioAdDelegate> callbacks;
    /**
     * Tasks waiting for a download, keyed by job id. An entry leaves the map only when its job
     * reports success.
     */
    private HashMap<Long, AdDownloadTask> pendingJobs;
    public final static FileHolder AUDIO_AD_HOLDER = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_ADUIO_AD.getId(), FileHolderType.FILE_HOLDER_TYPE_ADUIO_AD.getName());
    /**
     * Guards startPolling and stopPolling so syncTask is added or removed only once per cycle.
     */
    private boolean registered;
    /**
     * 单例模式
     */
    public static AudioAdDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is built on the first getInstance call, and the download directory is set then
     * too. Class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final AudioAdDownloadManager INSTANCE = new AudioAdDownloadManager();
    }


    private AudioAdDownloadManager() {
        callbacks = new ArrayList<>();
        pendingJobs = new HashMap<>();
        // Points the downloader at the cache directory for this holder type before any job can be
        // started.
        DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_ADUIO_AD.getId(),
                getCacheDirPath());
    }


    private String getCacheDirPath() {
        // The child path begins with a slash but still resolves under the app cache directory,
        // since File joins it to the parent.
        return new File(KGCommonApplication.getContext().getCacheDir(), "/kugou/audio_data/").getAbsolutePath();
    }

    private void startPolling() {
        if (!registered) {
            registered = true;
            IpcHelper.addTask(syncTask);
        }
    }

    public void stopPolling() {
        if (registered) {
            registered = false;
            IpcHelper.removeTask(syncTask);
        }
    }

    /**
     * 添加回调
     */
    public void addCallback(AudioAdDelegate delegate) {
        // Adding the same delegate twice is ignored, so each delegate hears a completion once.
        if (!callbacks.contains(delegate)) {
            callbacks.add(delegate);
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(AdDownloadTask task) {
        // Called on every download; while already polling, the registered flag makes it a no-op.
        startPolling();
        String url = task.getUrl();
        KGFile file = new KGFile();
        file.setUrls(new String[]{url});
        // The key is the url with the AudioAD_ prefix. getLocalPath rebuilds the same key to find
        // the file later.
        file.setFileKey(buildDownloadKey(task.getUrl()));
        // 缓存wifi下的数据 添加 wifi_flag
        String prefixName = String.valueOf(url.hashCode());
        // The name is the url's hash code, with wifi_flag appended on Wi-Fi. For a hash of -123
        // the file is -123wifi_flag.kgtmp on Wi-Fi and -123.kgtmp otherwise.
        if (DisplayUtils.isWifi(KGCommonApplication.getContext())) {
            prefixName += "wifi_flag";
        }
        file.setFileName(prefixName);
        file.setExtName(".kgtmp");
        file.setSourceType(24);

        // A null job leaves the task untouched and no callback fires.
        KGDownloadJob job = DownloadManager2.download(file, AUDIO_AD_HOLDER, true, false);
        if (job != null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("AudioAdDownloadManager", "新增下载任务 " + job.getJobId());
            }

            if (job.getJobId() == 0) {
                //之前下过  直接返回
                String filePath = getLocalPath(task.getUrl());
                // If getLocalPath can't find the earlier file, the task keeps its state and no
                // delegate is told.
                if (!TextUtils.isEmpty(filePath)) {
                    task.setState(2);
                    task.setFilePath(filePath);
                    notifyCallbacks(task);
                }

            } else {
                // State 1 means in progress. From here only onDownloadStateChanged completes the
                // task.
                task.setState(1);
                pendingJobs.put(job.getJobId(), task);
            }
        }
    }

    /**
     * Returns a path only when the file record exists, the file is on disk and the download info
     * reports status 1. Any gap, or an empty url, gives null. That status is on the download
     * record's own scale, not the task state scale used in startDownload.
     */
    public static String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String key = buildDownloadKey(url);
        KGFile kgFile = FileQuery.getFile(key);
        if (kgFile != null && FileUtils2.isFileExist(kgFile.getFilePath())) {
            KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(key);
            if (info != null && info.getStatus() == 1) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("AudioAdDownloadManager", "音频已经下载！！！");
                }
                return kgFile.getFilePath();
            }
        }

        return null;
    }

    public static String buildDownloadKey(String url) {
        return "AudioAD_" + url;
    }


    /**
     * 下载状态改变
     */
    private void onDownloadStateChanged(long jobId, int status, KGDownloadingInfo info, int error) {
        if (DebugLog.isDebug) {
            DebugLog.debug("AudioAdDownloadManager", "audio 下载状态改变：" + info.getKey() + ", status:" + status + ",error:" + error);
        }

        // Only status 2 (success) is acted on; states 1, 3 and -1 are only logged. Removing the
        // entry first turns a repeated success report for the same job into a no-op.
        if (status == 2) {
            AdDownloadTask task = pendingJobs.remove(jobId);

            if (DebugLog.isDebug) {
                DebugLog.debug("AudioAdDownloadManager", "更新job状态：" + jobId + " " + (task != null));
            }

            if (task != null) {
                // The task takes its file path, size and duration from the downloader's info.
                task.setState(status);
                task.setFilePath(info.getFilePath());
                task.setFileSize(info.getFileSize());
                task.setDuration(info.getDuration());
                notifyCallbacks(task);
            }
        }
    }


    /**
     * 通知回调
     */
    private void notifyCallbacks(AdDownloadTask task) {
        // Delegates run in insertion order on the calling thread.
        for (AudioAdDelegate delegate : callbacks) {
            delegate.onDownloadComplete(task);
        }
        // Polling is dropped after any notification, including the immediate one for a file
        // already on disk. startDownload registers it again.
        stopPolling();
    }


    /**
     * Translates downloader states to the task scale: succeeded to 2, failed or stopped to 3,
     * waiting, mock waiting or downloading to 1, and anything else to -1.
     */
    private class DownloadStateListener extends DownloadListenerHolder.DownloadListener2 {

        /**
         * Progress is not tracked; only state changes matter.
         */
        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException {

        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo info, int error) throws RemoteException {
            int newState = -1;
            if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                newState = 2;
                if (DebugLog.isDebug) {
                    DebugLog.debug("AudioAdDownloadManager", "下载完成 ");
                }
            } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED
                    || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                newState = 3;
            } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING
                    || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_MOCK_WAITING
                    || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                newState = 1;
            }
            onDownloadStateChanged(jobId, newState, info, error);
        }
    }


}
