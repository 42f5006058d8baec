/*
 * Downloads a guide video into a fixed file under the loading-cover directory through the shared
 * download manager, and reports whether a finished copy exists. The singleton's download() skips
 * URLs already resolved on disk and registers its listener under the holder's name. It then reuses
 * or replaces an existing queue entry before adding a new job. The listener turns the manager's
 * progress and state events into DownloadCallback calls and unregisters itself once the job ends.
 * getDownloadedFilePath and isDownloaded are static and read only manager and file records, so
 * they work without the singleton.
 */
package com.zaltatro.android.splash.commission.guide;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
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
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.List;

public class GuideMp4Downloader {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private volatile static GuideMp4Downloader instance;
    /**
     * Listener registration and queue lookups are keyed by this holder, so all guide downloads
     * share one category.
     */
    private static final FileHolder fileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_FLOW_AD_VIDEO_DOWNLOAD.getId(), FileHolderType.FILE_HOLDER_TYPE_FLOW_AD_VIDEO_DOWNLOAD.getName());
    private DownloadCallback progressListener;
    /**
     * Every URL is saved to this same path, so a new download replaces any previous guide video.
     */
    private String guideFilePath = StoragePaths.loadingCoverDir + "guide.mp4";
    private String guideDir = StoragePaths.loadingCoverDir;
    private KGDownloadJob downloadJob = null;
    private DownloadListenerHolder.DownloadListener2 downloadListener = new DownloadListenerHolder.DownloadListener2() {

        @Override
        public void onProgressChanged(long taskId, KGDownloadingInfo info) throws RemoteException {
            String url = info.getUrl();
            // Percentage truncated toward zero: for example, 512 of 2048 bytes gives 51200 / 2048
            // = 25.0, reported as 25.
            int progress = (int) ((float) (info.getDownloaded() * 100L) / info.getTotal());

            // Values of 100 and above are not forwarded here; completion is reported only from
            // onStateChanged.
            if (progressListener != null && progress < 100) {
                progressListener.onProgress(progress);
            }

            DebugLog.log("GuideMp4Downer", "onProgressChanged url：" + url + "--progress:" + progress);
        }

        @Override
        public void onStateChanged(long taskId, KGDownloadingInfo info, int state) throws RemoteException {
            String url = info.getUrl();
            DownloadState downloadState = info.getState();
            int progress = (int) ((float) (info.getDownloaded() * 100L) / info.getTotal());
            boolean syncCallback = false;
            DebugLog.log("GuideMp4Downer", "url：" + url + "--progress:" + progress + "----downloadState" + downloadState);
            // syncCallback records that onSuccess already fired for a full download, so the state
            // branches below do not report success or failure a second time.
            if (progressListener != null && progress >= 100) {
                syncCallback = true;
                progressListener.onSuccess();
                DownloadManager2.removeListener(fileHolder.getName(), this);
            }
            // Success is reported here only when getDownloadedFilePath confirms the finished file;
            // either way the listener is removed.
            if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (!TextUtils.isEmpty(getDownloadedFilePath(url))) {
                    if (progressListener != null && !syncCallback) {
                        progressListener.onSuccess();
                    }
                }
                DownloadManager2.removeListener(fileHolder.getName(), this);
            } else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                if (progressListener != null && !syncCallback) {
                    progressListener.onFailed();
                }
                DownloadManager2.removeListener(fileHolder.getName(), this);
            } else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                // A stopped job also ends listening. Any other state keeps the listener registered
                // for later events.
                DownloadManager2.removeListener(fileHolder.getName(), this);
            }
        }
    };

    private GuideMp4Downloader() {
    }

    public static GuideMp4Downloader getInstance() {
        // Fast path without locking; the synchronized block re-checks, so only one instance is
        // created when threads race.
        if (instance != null) {
            return instance;
        }
        synchronized (GuideMp4Downloader.class) {
            if (instance != null) {
                return instance;
            }
            instance = new GuideMp4Downloader();
            return instance;
        }
    }

    /**
     * 下载
     */
    public void download(String guideVideoUrl) {
        // Returns early when a finished file already resolves for this URL; no listener is
        // registered in that case.
        if (GuideMp4Downloader.isDownloaded(guideVideoUrl)) {
            DebugLog.log("GuideMp4Downer", "file have Downed,url:" + guideVideoUrl);
            return;
        }

        // Registered before the queue check, so a job already in the queue still reports to this
        // listener.
        DownloadManager2.registerListener(fileHolder.getName(), downloadListener, true);
        // 查询下载队列
        boolean alreadyInDownloadingList = false;
        List<KGDownloadingInfo> downloadingInfoList = DownloadManager2
                .getDownloadingList(fileHolder);

        if (downloadingInfoList != null) {
            // URLs are compared case-insensitively, and only the first match is inspected because
            // the loop breaks after it.
            for (KGDownloadingInfo downloadingInfo : downloadingInfoList) {
                // 判断引导视频是否已在下载队列中
                if (guideVideoUrl.equalsIgnoreCase(downloadingInfo.getUrl())) {
                    alreadyInDownloadingList = true;
                    // A failed or stopped entry is deleted and downloadJob is rebuilt; a new
                    // download is then added for it below.
                    if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED || downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                        DownloadManager2.deleteJob(downloadingInfo.getFileId());
                        downloadJob = new KGDownloadJob(downloadingInfo.getFileId(), downloadingInfo.getStateCode(), 0, downloadingInfo.getDownloadedSize());
                        alreadyInDownloadingList = false;
                    }
                    if (DebugLog.isEnabled) {
                        DebugLog.log("GuideMp4Downer", "checkDownload already add download stateNow:" + downloadingInfo.getState());
                    }
                    break;
                }
            }
        }

        // 已经在下载队列中
        if (alreadyInDownloadingList) {
            // A matching job in any state other than failed or stopped is left alone; its events
            // arrive through the listener registered above.
            return;
        }
        // Any leftover file at the fixed path is removed first so the new job starts from an empty
        // target; the delete result is only logged.
        File file = new File(guideFilePath);
        if (file.exists()) {
            boolean deleteResult = file.delete();
            if (DebugLog.isEnabled) {
                DebugLog.log("GuideMp4Downer", "deleteResult:" + deleteResult);
            }
        }
        KGFile kgFile = new KGFile();
        kgFile.setUrls(new String[]{guideVideoUrl});
        kgFile.setUrl(guideVideoUrl);
        kgFile.setFileType(17);
        kgFile.setSaveDir(guideDir);
        kgFile.setSavePath(guideFilePath);

        if (DebugLog.isEnabled) {
            DebugLog.log("GuideMp4Downer", "checkDownload insertDownloadFile");
        }

        // Passing the holder ties the job to the same category used by the listener and the queue
        // lookups. The returned job may be null and is stored as is.
        downloadJob = DownloadManager2.addDownload(kgFile, fileHolder, true, true);
        if (downloadJob != null && DebugLog.isEnabled) {
            DebugLog.log("GuideMp4Downer", "新增下载任务 " + downloadJob.getJobId());

        }
    }


    /**
     * @return 已下载的文件路径，文件不存在返回null
     */
    public static String getDownloadedFilePath(String url) {
        String filePath = null;
        KGFile kgFile = FileQuery.getFile(url);
        // A path is returned only when three checks pass: a file record exists for the URL, its
        // file is on disk, and the manager's download info has status 1. Otherwise the result is
        // null.
        if (kgFile == null || !FileUtils2.isFileExists(kgFile.getFilePath())) {
            return null;
        }

        KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(url);
        if (downloadInfo == null || downloadInfo.getDownloadStatus() != 1) {
            return null;
        }
        String checkPath = kgFile.getFilePath();
        if (!FileUtils2.isFileExists(checkPath)) {
            if (DebugLog.isEnabled) {
                DebugLog.log("GuideMp4Downer", "checkFileExist file not exist");
            }
        } else {
            DebugLog.log("GuideMp4Downer", "checkFileExist already download:" + checkPath);
            filePath = checkPath;
        }
        return filePath;
    }

    /**
     * @return 是否已下载
     */
    public static boolean isDownloaded(String url) {
        // True exactly when getDownloadedFilePath yields a non-empty path.
        return !TextUtils.isEmpty(getDownloadedFilePath(url));
    }

    /**
     * Callbacks for one download: onProgress with values from 0 to 99, then onSuccess or onFailed
     * when the job ends.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onProgress(int progress);

        void onFailed();
    }
}
