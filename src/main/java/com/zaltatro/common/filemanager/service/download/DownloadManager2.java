package com.zaltatro.common.filemanager.service.download;

import android.os.RemoteException;

import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.FileListener;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.DownloadRequest;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.service.FileManagerService;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.filemanager.FileManagerService.FileManagerServiceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the file manager: the app's screens and players keep, download and find their
 * files through these calls, which go to the file manager's binder. A call that fails on the
 * binder is logged and answers as if nothing were there.
 */
public final class DownloadManager2 {

    private static final String TAG = "DownloadManager2";

    private DownloadManager2() {
    }

    private static com.zaltatro.framework.service.ipc.filemanager.FileManagerService service() {
        return FileManagerServiceStub.asInterface(FileManagerService.getInstance().asIpcCallback());
    }

    private static void log(RemoteException e) {
        DebugLog.e(TAG, "file manager call failed: " + e);
    }

    public static boolean isAvailable() {
        return service() != null;
    }

    // ---- downloads

    public static KGDownloadJob download(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        try {
            return service().startDownloadJob(file, holder, dataIntegrityCheck, 0);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    /** Downloads only on wifi when noMobileNetwork is set. */
    public static KGDownloadJob download(KGFile file, FileHolder holder, boolean noMobileNetwork, boolean isAlbum) {
        try {
            return service().startDownloadJobFlag(file, holder, noMobileNetwork, isAlbum);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    public static KGDownloadJob addDownload(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return download(file, holder, dataIntegrityCheck);
    }

    public static KGDownloadJob addDownload(KGFile file, FileHolder holder, boolean noMobileNetwork, boolean isAlbum) {
        return download(file, holder, noMobileNetwork, isAlbum);
    }

    public static KGDownloadJob addDownloadJob(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return download(file, holder, dataIntegrityCheck);
    }

    public static KGDownloadJob createDownloadJob(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return download(file, holder, dataIntegrityCheck);
    }

    public static KGDownloadJob addJob(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return download(file, holder, dataIntegrityCheck);
    }

    public static KGDownloadJob startDownload(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return download(file, holder, dataIntegrityCheck);
    }

    /** Starts again the stopped task of this job. */
    public static void startDownload(long jobId) {
        try {
            String key = service().getNameById(jobId);
            if (key != null) {
                service().resumeByName(key);
            }
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void restartDownload(long jobId) {
        startDownload(jobId);
    }

    public static void stopJob(long jobId) {
        try {
            service().pauseTask(jobId);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void stopDownload(long jobId) {
        stopJob(jobId);
    }

    public static void stopDownload(String key) {
        try {
            service().pauseByName(key);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void cancelDownload(String key) {
        deleteDownload(key);
    }

    public static void cancelDownload(long jobId) {
        try {
            String key = service().getNameById(jobId);
            if (key != null) {
                service().cancelByName(key);
            }
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void deleteDownload(String key) {
        try {
            service().cancelByName(key);
        } catch (RemoteException e) {
            log(e);
        }
    }

    /** Drops the task and lets the holder's hold on the file go. */
    public static void deleteDownload(String key, FileHolder holder) {
        try {
            KGFile file = service().getFileByName(key);
            service().cancelByName(key);
            if (file != null) {
                for (long id : service().getIdsByName(file.getFilePath(), file.getFileHash())) {
                    service().releaseFile(id, holder);
                }
            }
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void stop(FileHolder holder) {
        stopAll(holder);
    }

    public static void stopDownloads(FileHolder holder) {
        stopAll(holder);
    }

    public static void pauseDownload(String key) {
        stopDownload(key);
    }

    public static void resumeDownload(String key) {
        try {
            service().resumeByName(key);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void resumeJob(long jobId) {
        startDownload(jobId);
    }

    public static void deleteJob(long jobId) {
        cancelDownload(jobId);
    }

    public static void removeDownload(long jobId) {
        cancelDownload(jobId);
    }

    public static void cancelAll() {
        try {
            service().clearAllTasks();
        } catch (RemoteException e) {
            log(e);
        }
    }

    /**
     * Drops every download task of the holder and lets the holder's hold on each file go; type
     * tells who asked for it (1: the user's clear of the download page) and goes to the log.
     */
    public static void deleteAll(FileHolder holder, int type) {
        List<KGDownloadingInfo> infos = getDownloadingInfos(holder);
        for (KGDownloadingInfo info : infos) {
            if (info != null) {
                deleteDownload(info.getKey(), holder);
            }
        }
        DebugLog.d(TAG, "deleteAll " + infos.size() + " tasks, type " + type);
    }

    public static KGDownloadingInfo getDownloadingInfo(long jobId) {
        try {
            return service().getDownloadingById(jobId);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    /** The task of the file with this id. */
    public static KGFileDownloadInfo getDownloadInfo(long fileId) {
        return getDownloadingInfo(fileId);
    }

    public static void stopAll(FileHolder holder) {
        for (KGDownloadingInfo info : getDownloadingInfos(holder)) {
            stopJob(info.getFileId());
        }
    }

    public static void pauseAll(FileHolder holder) {
        stopAll(holder);
    }

    /** Tells the file manager whether a network is there now; without one its downloads pause. */
    public static void onNetworkChanged() {
        boolean connected = com.zaltatro.common.utils.NetworkUtils.isNetworkAvailable(
                com.zaltatro.common.app.KGCommonApplication.getContext());
        try {
            service().notifyNetworkState(null, android.os.Process.myUid(), connected, 0, 0);
        } catch (RemoteException e) {
            log(e);
        }
    }

    /**
     * Stops the cache downloads that still wait for their turn, once the next song's cache runs
     * far enough; the one that downloads goes on.
     */
    public static void clearPendingCache() {
        for (KGDownloadingInfo info : getDownloadingInfos(com.zaltatro.framework.service.util.PlaybackConstants.FILE_HOLDER_CACHE)) {
            if (info != null && info.getState() == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                stopDownload(info.getKey());
            }
        }
    }

    public static boolean isDownloading(long fileId, FileHolder holder) {
        try {
            return service().isDownloading(fileId) && service().checkAttach(fileId, holder);
        } catch (RemoteException e) {
            log(e);
            return false;
        }
    }

    public static KGFileDownloadInfo getDownloadInfo(String key) {
        try {
            return service().getDownloadInfo(key);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    public static KGFileDownloadInfo getFileDownloadInfo(String key) {
        return getDownloadInfo(key);
    }

    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        try {
            return service().getDownloadingByHolder(holder);
        } catch (RemoteException e) {
            log(e);
            return new ArrayList<>();
        }
    }

    /** The download records of the files that the holder holds. */
    public static List<KGFileDownloadInfo> getFileDownloadInfos(FileHolder holder) {
        try {
            return service().getDownloadInfosByHolder(holder);
        } catch (RemoteException e) {
            log(e);
            return new ArrayList<>();
        }
    }

    /** Whether the holder's download of the file waits to start (queued, not yet downloading). */
    public static boolean isPending(long fileId, FileHolder holder) {
        for (KGDownloadingInfo info : getDownloadingInfos(holder)) {
            if (info != null && info.getFileId() == fileId) {
                return info.getState() == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_WAITING
                        || info.getState() == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_MOCK_WAITING;
            }
        }
        return false;
    }

    /** Whether the file is attached to the holder (the holder holds it, downloading or done). */
    public static boolean isInHolder(long fileId, FileHolder holder) {
        try {
            return service().checkAttach(fileId, holder);
        } catch (RemoteException e) {
            log(e);
            return false;
        }
    }

    public static List<KGDownloadingInfo> getDownloadingList(FileHolder holder) {
        return getDownloadingInfos(holder);
    }

    // ---- listeners and holders

    /** The listener hears of every file event of the file manager until it is removed. */
    public static void addFileListener(FileListener listener) {
        try {
            service().registerListener(listener);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void removeFileListener(FileListener listener) {
        try {
            service().unregisterListener(listener);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static boolean registerListener(int holderType, DownloadListenerHolder listener, boolean add) {
        try {
            return service().addCallback(holderType, listener, !add);
        } catch (RemoteException e) {
            log(e);
            return false;
        }
    }

    public static boolean addListener(int holderType, DownloadListenerHolder listener, boolean add) {
        return registerListener(holderType, listener, add);
    }

    public static boolean register(int holderType, DownloadListenerHolder listener, boolean add) {
        return registerListener(holderType, listener, add);
    }

    public static boolean unregisterListener(int holderType, DownloadListenerHolder listener) {
        return registerListener(holderType, listener, false);
    }

    public static boolean removeListener(int holderType, DownloadListenerHolder listener) {
        return registerListener(holderType, listener, false);
    }

    public static boolean unregister(int holderType, DownloadListenerHolder listener) {
        return registerListener(holderType, listener, false);
    }

    /** Listeners kept for a holder by its name or key are grouped under the name's hash. */
    public static boolean registerListener(String holderName, DownloadListenerHolder listener, boolean add) {
        return registerListener(holderName == null ? 0 : holderName.hashCode(), listener, add);
    }

    public static boolean removeListener(String holderName, DownloadListenerHolder listener) {
        return registerListener(holderName, listener, false);
    }

    public static void registerHolder(int holderType, FileHolder holder) {
        try {
            service().bindHolder(holderType, holder);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void setDownloadDir(int holderType, String dir) {
        try {
            service().setPathForType(holderType, dir);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static void releaseHolder(FileHolder holder) {
        try {
            service().releaseHolder(holder);
        } catch (RemoteException e) {
            log(e);
        }
    }

    public static boolean removeFromHolder(long fileId, FileHolder holder, boolean notifyListeners) {
        try {
            return service().releaseFile(fileId, holder);
        } catch (RemoteException e) {
            log(e);
            return false;
        }
    }

    public static List<FileHolder> getFileHolders(long fileId) {
        try {
            return service().getHoldersById(fileId);
        } catch (RemoteException e) {
            log(e);
            return new ArrayList<>();
        }
    }

    public static List<FileHolder> getFileHolders(String key) {
        try {
            KGFile file = service().getFileByName(key);
            return file == null ? new ArrayList<FileHolder>()
                    : getFileHolders(service().getIdsByName(file.getFilePath(), file.getFileHash())[0]);
        } catch (RemoteException e) {
            log(e);
            return new ArrayList<>();
        }
    }

    // ---- files

    /** The files of the tasks, by file id; a task whose file is not known is left out. */
    public static java.util.Map<Long, KGFile> getFileMap(java.util.List<com.zaltatro.android.common.entity.DownloadTask> tasks) {
        java.util.Map<Long, KGFile> files = new java.util.HashMap<Long, KGFile>();
        if (tasks == null) {
            return files;
        }
        for (com.zaltatro.android.common.entity.DownloadTask task : tasks) {
            if (task == null || files.containsKey(task.getFileId())) {
                continue;
            }
            KGFile file = getFileById(task.getFileId());
            if (file != null) {
                files.put(task.getFileId(), file);
            }
        }
        return files;
    }

    public static KGFile getFileById(long fileId) {
        try {
            return service().getFileById(fileId);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    public static KGFile getFile(long fileId) {
        return getFileById(fileId);
    }

    public static KGFile getKGFile(long fileId) {
        return getFileById(fileId);
    }

    /** The ids of the files at this path or with this file hash. */
    public static long[] getIdsByName(String path, String fileHash) {
        try {
            return service().getIdsByName(path, fileHash);
        } catch (RemoteException e) {
            log(e);
            return new long[0];
        }
    }

    /**
     * The file kept for a hash: by its id when one is given (above 0), else by the hash as its
     * key; a file of another quality (quality 0 or below takes any) counts as none.
     */
    public static KGFile getFile(String hash, long fileId, int quality) {
        KGFile file = fileId > 0 ? getFileById(fileId) : (hash == null ? null : getFileByKey(hash.toLowerCase()));
        if (file != null && quality > 0 && file.getQualityType() != quality) {
            return null;
        }
        return file;
    }

    /** The id of the download job of the file under the key; 0 when none is known. */
    public static long getTaskId(String key) {
        KGFileDownloadInfo info = key == null ? null : getDownloadInfo(key);
        return info == null ? 0L : info.getJobId();
    }

    /** The file manager runs in this process and answers from its current state, so there is nothing to reload. */
    public static void refresh() {
    }

    public static KGFile getFileByKey(String key) {
        try {
            return service().getFileByName(key);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    public static Map<Long, KGFile> getFilesByIds(long[] fileIds) {
        Map<Long, KGFile> map = new HashMap<>();
        try {
            for (KGFile file : service().getFilesArray(fileIds)) {
                for (long id : fileIds) {
                    if (file == service().getFileById(id)) {
                        map.put(id, file);
                    }
                }
            }
        } catch (RemoteException e) {
            log(e);
        }
        return map;
    }

    public static Map<Long, KGFile> getFiles(long[] fileIds) {
        return getFilesByIds(fileIds);
    }

    /** Forgets the file of this id for the holder of the given type; returns whether a holder let it go. */
    public static boolean removeFile(long fileId, int holderType) {
        boolean released = false;
        try {
            for (FileHolder holder : service().getHoldersById(fileId)) {
                if (holder.getHolderType() == holderType) {
                    released |= service().releaseFile(fileId, holder);
                }
            }
        } catch (RemoteException e) {
            log(e);
        }
        return released;
    }

    public static void addResource(ResourceTrackerInfo info) {
        try {
            service().reportTracker(info);
        } catch (RemoteException e) {
            log(e);
        }
    }

    /** The name of the file holder that keeps a playlist's offline files: the list's id. */
    public static String getFolder(long playlistId) {
        return String.valueOf(playlistId);
    }

    /** Forgets the file of this id for the holder of the given type, as removeFile does. */
    public static void removeTask(long fileId, int holderType) {
        removeFile(fileId, holderType);
    }

    /** Stores the duration (whole seconds) that the player found for the file of this key. */
    public static void updateDuration(String key, int seconds) {
        KGFile file = getFileByKey(key);
        if (file == null || seconds <= 0) {
            return;
        }
        file.setDuration(seconds);
        updateFile(file);
    }

    /** Writes the changed file back to the file table. */
    public static void updateFile(KGFile file) {
        try {
            service().addFile(file);
        } catch (RemoteException e) {
            log(e);
        }
    }

    /**
     * A request for the head of file (its first headBytes bytes, or the whole file when it is
     * smaller), which prepare hands on before the file is streamed. The file table learns the
     * file when it doesn't know it yet.
     */
    public static DownloadRequest createRequest(KGFile file, int headBytes) {
        DownloadRequest request = new DownloadRequest();
        long length = file.getFileSize() > 0 ? Math.min(file.getFileSize(), headBytes) : headBytes;
        request.fileInfo = new DownloadRequest.FileInfo(length, file.getFileKey());
        request.label = file.getFileKey() == null ? "" : file.getFileKey();
        if (getFileByKey(file.getFileKey()) == null) {
            try {
                service().addFile(file);
            } catch (RemoteException e) {
                log(e);
            }
        }
        return request;
    }

    /** Puts the requested file in the keeping of the holder of the given type; false when the file is unknown. */
    public static boolean prepare(DownloadRequest request, int holderType) {
        if (request == null || request.fileInfo == null) {
            return false;
        }
        KGFile file = getFileByKey(request.fileInfo.fileName);
        if (file == null) {
            return false;
        }
        try {
            service().attachHolder(file.getFileId(), new FileHolder(holderType, request.label));
            return true;
        } catch (RemoteException e) {
            log(e);
            return false;
        }
    }

    /** The hash that the file manager keeps for a file: the MD5 of its content, null when unreadable. */
    public static String calcFileHash(String path) {
        return com.zaltatro.common.utils.Md5Utils.getFileMd5(path);
    }

    /** The file manager's entry of the file at this path, or null. */
    public static KGFile getFileByPath(String path) {
        try {
            return path == null ? null : service().findFileByPath(path);
        } catch (RemoteException e) {
            log(e);
            return null;
        }
    }

    /**
     * Writes a plain copy of the song file at path into folder, named after it with the suffix, and
     * gives its path. The encrypted song files (.kgm, .kgma) are decoded by the player's own decoder,
     * which is not part of the app: for them, and when the copy fails, the answer is null.
     */
    public static String exportFile(String path, String folder, String suffix) {
        if (path == null || folder == null || com.zaltatro.common.utils.FileUtils2.isEncryptedFile(path)) {
            return null;
        }
        String target = new java.io.File(folder, new java.io.File(path).getName() + (suffix == null ? "" : suffix)).getPath();
        return com.zaltatro.common.utils.FileUtils2.copyFile(path, target) ? target : null;
    }

    /**
     * Drops the downloads of these URLs from the download engine's queue under queueKey. That
     * peer-to-peer engine isn't part of this build (see DownloadQueue): its queues start no
     * download, so there is nothing to drop.
     */
    public static void removeTasks(String queueKey, String[] urls) {
    }

    /**
     * Tells the file table of a file that was written outside it (at path, in folder dir, of the
     * given file type), with its size and content hash, so that it is found like a downloaded one.
     */
    public static void addFile(String path, String dir, int fileType) {
        java.io.File local = path == null ? null : new java.io.File(path);
        if (local == null || !local.exists()) {
            return;
        }
        KGFile file = new KGFile();
        file.setFilePath(path);
        file.setSaveDir(dir);
        file.setFileName(local.getName());
        file.setFileSize(local.length());
        file.setFileType(fileType);
        file.setFileHash(calcFileHash(path));
        try {
            service().addFile(file);
        } catch (RemoteException e) {
            log(e);
        }
    }

    /**
     * Downloads the file at url into folder, named after the url's hash with the suffix, and gives
     * its path; null when it can't be fetched.
     */
    public static String download(String url, String folder, String suffix) {
        if (url == null || folder == null) {
            return null;
        }
        java.io.File target = new java.io.File(folder,
                com.zaltatro.common.utils.StringUtils.toFileName(url) + (suffix == null ? "" : suffix));
        return com.zaltatro.common.utils.FileUtils2.downloadFile(target.getPath(), url) ? target.getPath() : null;
    }

    /**
     * The address the player plays a cached file from: the file under fileKey, by its path when
     * complete, its temp file while partial, else its URL. This build has no local HTTP proxy, so
     * the file's own stream stands in for it; "" when the file manager has no such file.
     * hash, qualityHash and extra name the MV the address is for.
     */
    public static String getProxyUrl(String hash, String fileKey, String qualityHash, String extra) {
        com.zaltatro.common.filemanager.entity.FileStreamInfo stream =
                com.zaltatro.common.filemanager.StreamManager.createStream(fileKey);
        if (stream == null) {
            return "";
        }
        if (stream.getFilePath() != null) {
            return stream.getFilePath();
        }
        return stream.getUrl() == null ? "" : stream.getUrl();
    }

    /** The address the player plays a file from while its download job runs (see getProxyUrl); "" when the job is unknown. */
    public static String getStreamUrl(long jobId) {
        KGDownloadingInfo info = getDownloadingInfo(jobId);
        if (info == null || info.getFileKey() == null) {
            return "";
        }
        return getProxyUrl(info.getHash(), info.getFileKey(), info.getHash(), "");
    }
}
