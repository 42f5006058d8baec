/*
 * Downloads gift resource packages through DownloadManager2 as the app package file type into
 * GiftResourceManager's base directory. A single listener, registered once in the constructor,
 * sends state and progress events to the per-download callback stored in loaders. Each callback is
 * keyed by the MD5 of the URL and removed on success, failure or stop. downloadResList starts one
 * download per item that has a URL, and each item's outcome is passed on to a
 * GiftResourceLoader.Listener.
 */
package com.zaltatro.android.app.minigame.gift.download;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GiftResourceDownloader {
    private static volatile GiftResourceDownloader instance;

    /**
     * Double-checked locking on a volatile field, so the constructor, and with it the listener
     * registration, runs once per process.
     */
    public static GiftResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (GiftResourceDownloader.class) {
                if (instance == null) {
                    instance = new GiftResourceDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Runs before any download. It sets the target directory and the listener that downloads
     * started later rely on.
     */
    private GiftResourceDownloader() {
        DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getType(),
                GiftResourceManager.getInstance().getBaseDir());
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getType(), new DownloadListenerHolder.DownloadListener2() {

            @Override
            public void onStateChanged(long job, KGDownloadingInfo downloadingInfo, int opCode) throws RemoteException {
                // Events for downloads this class did not submit have no key in loaders and are
                // dropped here.
                String key = downloadingInfo.getHashKey();
                if(TextUtils.isEmpty(key)) {
                    return;
                }

                DownloadCallback loader = loaders.get(key);
                if(loader == null) {
                    return;
                }

                // Succeeded, failed and stopped are terminal, so their callbacks are removed.
                // Downloading is not terminal, so its callback stays for later events.
                if(downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    loader.onSuccess(downloadingInfo.getHashKey(),  downloadingInfo.getFilePath());
                    loaders.remove(key);
                }else if(downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    loader.onStart(downloadingInfo.getHashKey());
                } else if(downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    loader.onFailed(downloadingInfo.getHashKey(),  opCode);
                    loaders.remove(key);
                }else if(downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                    loader.onStop(downloadingInfo.getHashKey());
                    loaders.remove(key);
                }

            }

            @Override
            public void onProgressChanged(long job, KGDownloadingInfo downloadingInfo) throws RemoteException {
                String key = downloadingInfo.getHashKey();
                if(TextUtils.isEmpty(key)) {
                    return;
                }

                DownloadCallback loader = loaders.get(key);
                if(loader == null) {
                    return;
                }

                // Clamped to 0..100. For example, 512 of 2048 bytes gives 0.25 and so 25; a zero
                // or unknown file size reports 0.
                int progress = 0;
                if(downloadingInfo.getFileSize() > 0){
                    progress = (int) (Math.max(0, Math.min(1, downloadingInfo.getDownloadedSize()/(float) downloadingInfo.getFileSize())) * 100);
                }
                loader.onProgress(downloadingInfo.getHashKey(),   progress);

            }

        }, true);

    }

    /**
     * Maps the MD5 hash key of a URL to the callback for its pending download. The concurrent map
     * lets the download listener and callers read and write it at once.
     */
    private ConcurrentMap<String, DownloadCallback> loaders = new ConcurrentHashMap<String, DownloadCallback>();


    public void downloadResList(List<DownloadResItem> resList, GiftResourceLoader.Listener listener) {

        // Does nothing for a null or empty list, or when no base directory is set.
        if(!CollectionUtils.isNotEmpty(resList) || TextUtils.isEmpty(GiftResourceManager.getInstance().getBaseDir())) {
            return;
        }

        int size = resList.size();
        DownloadResItem download;
        for(int i = 0; i < size; i++) {
            download = resList.get(i);
            if(TextUtils.isEmpty(download.resUrl)) {
                continue;
            }

            // Set before the download starts, so the loader can later find the zip at baseDir plus
            // this path.
            download.resPath = GiftUtils.getPathSegment(download.resUrl);
            startDownload(download, listener);
        }

    }

    private void startDownload(DownloadResItem resItem, GiftResourceLoader.Listener listener) {
        // The file key is the URL with a prefix, while the hash key below is the URL's MD5. The
        // listener and isDownloading both look up the hash key.
        String downLoadKey = buildKey(resItem.resUrl);

        com.zaltatro.common.filemanager.entity.KGFile newFile = new com.zaltatro.common.filemanager.entity.KGFile();
        newFile.setFileKey(downLoadKey) ;
        newFile.setUrl(resItem.resUrl);
        newFile.setHashKey(Md5Utils.getMd5(resItem.resUrl));
        newFile.setExtName("zip");

        // The holder name joins the type name and the download key, so each URL gets its own
        // holder.
        FileHolder fileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getType(),
                FileHolderType.FILE_HOLDER_TYPE_APPPACKAGE.getName() + "_" + downLoadKey);
        submitDownload(newFile, fileHolder, new DownloadCallback() {
            @Override
            public void onStart(String key) {
            }

            @Override
            public void onProgress(String key, int progress) {
            }

            // A finished download is reported through listener.onStart, leaving the unpacking to
            // the listener.
            @Override
            public void onSuccess(String key, String filePath) {
                if(listener != null) {
                    listener.onStart(resItem);
                }

            }

            // A stop reports onFinish with cancel false and error code 0.
            @Override
            public void onStop(String key) {
                if(listener != null) {
                    listener.onFinish(resItem, false, 0);
                }
            }

            // A failure reports onFinish with cancel true and the error code, which is -1 when
            // submitDownload could not start the job.
            @Override
            public void onFailed(String key, int errCode) {
                if(listener != null) {
                    listener.onFinish(resItem, true, errCode);
                }

            }
        });
    }

    /** True while a download of this URL is submitted and has not yet succeeded, failed or stopped. */
    public boolean isDownloading(String url) {
        return !TextUtils.isEmpty(url) && loaders.containsKey(Md5Utils.getMd5(url));
    }

    private String buildKey(String url) {
        return "GDX_KEY_" + url;
    }


    /**
     * The callback is registered before DownloadManager2.download is called, so state events
     * raised during that call can already find it.
     */
    private long submitDownload(com.zaltatro.common.filemanager.entity.KGFile downloadFile, FileHolder fileHolder, DownloadCallback loader) {
        loaders.put(downloadFile.getHashKey(), loader);
        KGDownloadJob job = DownloadManager2.download(downloadFile, fileHolder, true);
        long taskId = -1;
        if (job != null) {
            taskId = job.getJobId();
        }
        // A job id of 0 means the file is already there. Success is reported only if the stored
        // info has a path; otherwise the callback stays in loaders and nothing is reported here.
        if (taskId == 0) {
            // 已下载过时直接按成功回调
            KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(downloadFile.getHashKey());
            if (downloadInfo != null) {
                String filePath = downloadInfo.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    loader.onSuccess(downloadInfo.getHashKey(), filePath);
                    loaders.remove(downloadFile.getHashKey());
                }
            }
        } else if (taskId < 0) {
            loader.onFailed(downloadFile.getHashKey(), -1);
            loaders.remove(downloadFile.getHashKey(), loader);
        }

        return taskId;
    }

    /**
     * Progress is in percent from 0 to 100. The key is the URL's MD5 hash key.
     */
    public interface DownloadCallback {
        void onStart(String key);
        void onProgress(String key, int progress);
        void onSuccess(String key, String filePath);
        void onStop(String key);
        void onFailed(String key, int errCode);
    }
}
