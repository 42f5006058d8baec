package com.zaltatro.common.filemanager.service;

import android.os.IBinder;

import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.FileListener;
import com.zaltatro.common.filemanager.FileObserver;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.filemanager.FileManagerService.FileManagerServiceStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The file manager of the service process: the table of files that holders (player, downloads,
 * caches ...) keep, each found again by its id, its key or its path, and the download tasks made
 * for them. Clients in this process get this object itself through
 * FileManagerServiceStub.asInterface; other processes reach it through the binder.
 */
public class FileManagerService extends FileManagerServiceStub
        implements com.zaltatro.framework.service.ipc.remote.IpcCallback {

    private static final String TAG = "FileManagerService";

    private static volatile FileManagerService instance;

    public static FileManagerService getInstance() {
        if (instance == null) {
            synchronized (FileManagerService.class) {
                if (instance == null) {
                    instance = new FileManagerService();
                }
            }
        }
        return instance;
    }

    /**
     * The binder other processes call; it is also the service of key 2006 in ServiceLocator, whose
     * numbered calls no caller of this build makes (the file manager is called through the binder).
     */
    public FileManagerService asIpcCallback() {
        return this;
    }

    @Override
    public void onRemoteCall(int methodKey, android.os.Bundle args) {
        throw new UnsupportedOperationException("FileManagerService serves no method " + methodKey);
    }

    private final Object lock = new Object();
    private long nextId = 1;
    /** file id to file, in the order they were added */
    private final Map<Long, KGFile> files = new LinkedHashMap<>();
    /** file id to the holders that keep it */
    private final Map<Long, Set<FileHolder>> holders = new HashMap<>();
    /** file id to its download task */
    private final Map<Long, KGDownloadingInfo> downloads = new LinkedHashMap<>();
    private final Map<Long, Integer> priorities = new HashMap<>();
    private final Map<Integer, FileHolder> holdersByType = new HashMap<>();
    private final Map<Integer, String> namesByType = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, long[]> sizes = new HashMap<>();
    private final Map<String, ResourceTrackerInfo> trackers = new HashMap<>();
    private final Map<String, Integer> records = new HashMap<>();
    private final List<FileListener> listeners = new CopyOnWriteArrayList<>();
    private final List<FileObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<DownloadListenerHolder>> callbacks = new HashMap<>();
    private AppStateChange appState;
    private String currentName;
    private boolean networkMounted = true;

    // ---- the file table

    private long put(KGFile file) {
        long id = file.getId() > 0 ? file.getId() : idOf(file.getFileKey());
        if (id <= 0) {
            id = nextId++;
        } else if (id >= nextId) {
            nextId = id + 1;
        }
        files.put(id, file);
        file.setFileId(id);
        return id;
    }

    private long idOf(String key) {
        if (key == null) {
            return 0;
        }
        for (Map.Entry<Long, KGFile> e : files.entrySet()) {
            if (key.equals(e.getValue().getFileKey())) {
                return e.getKey();
            }
        }
        return 0;
    }

    private long idOfPath(String path) {
        if (path == null) {
            return 0;
        }
        for (Map.Entry<Long, KGFile> e : files.entrySet()) {
            if (path.equals(e.getValue().getFilePath())) {
                return e.getKey();
            }
        }
        return 0;
    }

    private boolean attach(long id, FileHolder holder) {
        if (holder == null || !files.containsKey(id)) {
            return false;
        }
        Set<FileHolder> set = holders.get(id);
        if (set == null) {
            holders.put(id, set = new HashSet<>());
        }
        return set.add(holder);
    }

    private boolean isAttached(long id, FileHolder holder) {
        Set<FileHolder> set = holders.get(id);
        return set != null && holder != null && set.contains(holder);
    }

    private void remove(long id) {
        files.remove(id);
        holders.remove(id);
        downloads.remove(id);
        priorities.remove(id);
    }

    @Override
    public void addFile(KGFile kgFile) {
        if (kgFile == null) {
            return;
        }
        synchronized (lock) {
            put(kgFile);
        }
    }

    @Override
    public int updateFiles(KGFile[] fileObjects, FileHolder fileHolderName, boolean notifyListeners) {
        return updateFilesIds(fileObjects, fileHolderName, notifyListeners).length;
    }

    @Override
    public long[] updateFilesIds(KGFile[] fileObjects, FileHolder fileHolderName, boolean notifyListeners) {
        if (fileObjects == null) {
            return new long[0];
        }
        long[] ids = new long[fileObjects.length];
        synchronized (lock) {
            for (int i = 0; i < fileObjects.length; i++) {
                if (fileObjects[i] != null) {
                    ids[i] = put(fileObjects[i]);
                    attach(ids[i], fileHolderName);
                }
            }
        }
        return ids;
    }

    @Override
    public KGFile getFileById(long fileGId) {
        synchronized (lock) {
            return files.get(fileGId);
        }
    }

    /** The file kept under the given key. */
    @Override
    public KGFile getFileByName(String fileName) {
        synchronized (lock) {
            return files.get(idOf(fileName));
        }
    }

    /** By id when one is given, else by key; a media type other than 0 must match the file's. */
    @Override
    public KGFile findFile(String fileHolder, long fileId, int mediaType) {
        synchronized (lock) {
            KGFile file = files.get(fileId > 0 ? fileId : idOf(fileHolder));
            return file != null && (mediaType == 0 || file.getFileType() == mediaType) ? file : null;
        }
    }

    @Override
    public KGFile findFileByPath(String location) {
        synchronized (lock) {
            return files.get(idOfPath(location));
        }
    }

    /** The files that the holder of this name keeps; a status other than 0 must match the file's type. */
    @Override
    public List<KGFile> getFilesByKey(String holderName, long status) {
        List<KGFile> result = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, Set<FileHolder>> e : holders.entrySet()) {
                for (FileHolder holder : e.getValue()) {
                    if (holder.getName() != null && holder.getName().equals(holderName)) {
                        KGFile file = files.get(e.getKey());
                        if (file != null && (status == 0 || file.getFileType() == status)) {
                            result.add(file);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<KGFile> getFilesByIds(long[] fileGIds) {
        List<KGFile> result = new ArrayList<>();
        if (fileGIds != null) {
            synchronized (lock) {
                for (long id : fileGIds) {
                    KGFile file = files.get(id);
                    if (file != null) {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public KGFile[] getFilesArray(long[] fileGIds) {
        List<KGFile> list = getFilesByIds(fileGIds);
        return list.toArray(new KGFile[list.size()]);
    }

    @Override
    public long[] getIdsByName(String location, String fileSha1Name) {
        List<Long> ids = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, KGFile> e : files.entrySet()) {
                KGFile f = e.getValue();
                if ((location != null && location.equals(f.getFilePath()))
                        || (fileSha1Name != null && fileSha1Name.equals(f.getFileHash()))) {
                    ids.add(e.getKey());
                }
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    public String getNameById(long fileGId) {
        KGFile file = getFileById(fileGId);
        return file == null ? null : file.getFileKey();
    }

    @Override
    public String getPathByName(String fileSha1, String assetId) {
        synchronized (lock) {
            for (KGFile f : files.values()) {
                if ((fileSha1 != null && fileSha1.equals(f.getFileHash())) || (assetId != null && assetId.equals(f.getFileKey()))) {
                    return f.getFilePath();
                }
            }
        }
        return null;
    }

    @Override
    public String getLocalPath(String fileHolder) {
        KGFile file = getFileByName(fileHolder);
        return file != null && file.getFilePath() != null && new File(file.getFilePath()).exists() ? file.getFilePath() : null;
    }

    @Override
    public boolean isKeyMatched(long fileGId, String fileHolder) {
        KGFile file = getFileById(fileGId);
        return file != null && fileHolder != null && fileHolder.equals(file.getFileKey());
    }

    @Override
    public boolean isSameName(String fileHolder, String fileSha1) {
        KGFile file = getFileByName(fileHolder);
        return file != null && fileSha1 != null && fileSha1.equals(file.getFileHash());
    }

    @Override
    public boolean isNameMatched(String location, String nickName) {
        KGFile file = findFileByPath(location);
        return file != null && nickName != null && nickName.equals(file.getFileName());
    }

    @Override
    public boolean checkNamed(String location, int gid, String location2) {
        synchronized (lock) {
            KGFile file = files.get((long) gid);
            return file != null && (TextEquals(location, file.getFilePath()) || TextEquals(location2, file.getFilePath()));
        }
    }

    private static boolean TextEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    @Override
    public int countFilesByNames(FileHolder fileHolderName, String[] fileNameList) {
        int count = 0;
        if (fileNameList != null) {
            synchronized (lock) {
                for (String key : fileNameList) {
                    long id = idOf(key);
                    if (id > 0 && (fileHolderName == null || isAttached(id, fileHolderName))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** The file is valid when its path names an existing file of the size it was given. */
    @Override
    public boolean isFileValid(KGFile fileObject) {
        if (fileObject == null || fileObject.getFilePath() == null) {
            return false;
        }
        File file = new File(fileObject.getFilePath());
        return file.isFile() && (fileObject.getFileSize() <= 0 || file.length() == fileObject.getFileSize());
    }

    @Override
    public boolean isFileReady(long fileId) {
        KGFile file = getFileById(fileId);
        KGDownloadingInfo info;
        synchronized (lock) {
            info = downloads.get(fileId);
        }
        return isFileValid(file) && (info == null || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED);
    }

    @Override
    public void removeByName(String fileNameValue) {
        synchronized (lock) {
            remove(idOf(fileNameValue));
        }
    }

    @Override
    public void removeByPath(String path) {
        synchronized (lock) {
            remove(idOfPath(path));
        }
    }

    @Override
    public void deleteByName(String location) {
        removeByPath(location);
        if (location != null && !new File(location).delete() && DebugLog.isDebug) {
            DebugLog.d(TAG, "not deleted: " + location);
        }
    }

    @Override
    public void renameFile(String path, String renamePath) {
        if (path == null || renamePath == null || !new File(path).renameTo(new File(renamePath))) {
            return;
        }
        synchronized (lock) {
            KGFile file = files.get(idOfPath(path));
            if (file != null) {
                file.setFilePath(renamePath);
            }
        }
    }

    @Override
    public int writeData(String location, byte[] fileBuffer) {
        if (location == null || fileBuffer == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(location)) {
            out.write(fileBuffer);
            return fileBuffer.length;
        } catch (IOException e) {
            DebugLog.e(e);
            return -1;
        }
    }

    @Override
    public int readData(String location, byte[] fileBuffer) {
        if (location == null || fileBuffer == null) {
            return -1;
        }
        try (RandomAccessFile in = new RandomAccessFile(location, "r")) {
            return in.read(fileBuffer);
        } catch (IOException e) {
            DebugLog.e(e);
            return -1;
        }
    }

    // ---- holders

    @Override
    public void attachHolder(long fileId, FileHolder fileHolderName) {
        synchronized (lock) {
            attach(fileId, fileHolderName);
        }
    }

    @Override
    public boolean checkAttach(long fileGId, FileHolder fileHolderName) {
        synchronized (lock) {
            return isAttached(fileGId, fileHolderName);
        }
    }

    @Override
    public boolean checkHolder(long fileGId, FileHolder fileHolderName, boolean onlyByCallback) {
        return checkAttach(fileGId, fileHolderName);
    }

    @Override
    public boolean checkIds(long[] fileGIds, FileHolder fileHolderName) {
        if (fileGIds == null) {
            return false;
        }
        synchronized (lock) {
            for (long id : fileGIds) {
                if (!isAttached(id, fileHolderName)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isFileHeld(KGFile fileObject, FileHolder fileHolderName) {
        if (fileObject == null) {
            return false;
        }
        synchronized (lock) {
            long id = fileObject.getId() > 0 && files.containsKey(fileObject.getId()) ? fileObject.getId() : idOf(fileObject.getFileKey());
            return isAttached(id, fileHolderName);
        }
    }

    @Override
    public boolean isHolderNamed(String fileHolder, FileHolder fileHolderName) {
        synchronized (lock) {
            return isAttached(idOf(fileHolder), fileHolderName);
        }
    }

    /** Attaches (insert) or looks up the holder on the file of this key; true when it holds the file afterwards. */
    @Override
    public boolean checkAndFlag(String fileHolder, FileHolder fileHolderName, boolean insert) {
        synchronized (lock) {
            long id = idOf(fileHolder);
            if (insert) {
                attach(id, fileHolderName);
            }
            return isAttached(id, fileHolderName);
        }
    }

    @Override
    public boolean checkHolderPath(String location, FileHolder fileHolderName, String location2) {
        synchronized (lock) {
            return isAttached(idOfPath(location), fileHolderName) || isAttached(idOfPath(location2), fileHolderName);
        }
    }

    /** True when the holder keeps more files than minusClient. */
    @Override
    public boolean checkHolderStatus(FileHolder fileHolderName, int minusClient) {
        int count = 0;
        synchronized (lock) {
            for (Set<FileHolder> set : holders.values()) {
                if (set.contains(fileHolderName)) {
                    count++;
                }
            }
        }
        return count > minusClient;
    }

    @Override
    public boolean isHolderActive(FileHolder fileHolderName) {
        return checkHolderStatus(fileHolderName, 0);
    }

    @Override
    public List<FileHolder> getHoldersById(long fileGId) {
        synchronized (lock) {
            Set<FileHolder> set = holders.get(fileGId);
            return set == null ? new ArrayList<FileHolder>() : new ArrayList<>(set);
        }
    }

    /** Lets the file go from the holder; a file that nobody holds any more leaves the table. */
    @Override
    public boolean releaseFile(long fileGId, FileHolder fileHolderName) {
        synchronized (lock) {
            Set<FileHolder> set = holders.get(fileGId);
            boolean released = set != null && set.remove(fileHolderName);
            if (set != null && set.isEmpty() && !downloads.containsKey(fileGId)) {
                remove(fileGId);
            }
            return released;
        }
    }

    @Override
    public void releaseHolder(FileHolder fileHolderName) {
        synchronized (lock) {
            for (Long id : new ArrayList<>(holders.keySet())) {
                releaseFile(id, fileHolderName);
            }
        }
    }

    @Override
    public void bindHolder(int taskType, FileHolder fileHolderName) {
        synchronized (lock) {
            holdersByType.put(taskType, fileHolderName);
        }
    }

    @Override
    public boolean checkFlags(int clientFlag, int downloadFlag) {
        return (clientFlag & downloadFlag) == downloadFlag;
    }

    @Override
    public boolean setEnabled(String fileHolder, boolean insert) {
        synchronized (lock) {
            Boolean before = enabled.put(fileHolder, insert);
            return before == null || before != insert;
        }
    }

    // ---- download tasks

    private KGDownloadingInfo task(long id, KGFile file) {
        KGDownloadingInfo info = downloads.get(id);
        if (info == null) {
            info = new KGDownloadingInfo();
            info.setFileId(id);
            info.setJobId(id);
            info.setFileKey(file.getFileKey());
            info.setUrl(file.getFileUrl());
            info.setFilePath(file.getFilePath());
            info.setFileName(file.getFileName());
            info.setFileHash(file.getFileHash());
            info.setFileSize(file.getFileSize());
            info.setTotalSize(file.getFileSize());
            downloads.put(id, info);
        }
        return info;
    }

    private void setState(KGDownloadingInfo info, DownloadState state) {
        info.setState(state);
        info.setStatus(state.ordinal());
        info.setPaused(state == DownloadState.FILE_DOWNLOAD_STATE_STOP);
        List<DownloadListenerHolder> all = new ArrayList<>();
        synchronized (lock) {
            for (List<DownloadListenerHolder> list : callbacks.values()) {
                all.addAll(list);
            }
        }
        for (DownloadListenerHolder callback : all) {
            try {
                callback.onStateChanged(info.getJobId(), info, 0);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING || state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            notifyFileListeners(info, state);
        }
    }

    /** The file listeners hear of a download's start and its end, with the holders that keep the file. */
    private void notifyFileListeners(KGDownloadingInfo info, DownloadState state) {
        KGFile file;
        int[] holderTypes;
        synchronized (lock) {
            file = files.get(info.getFileId());
            Set<FileHolder> held = holders.get(info.getFileId());
            holderTypes = new int[held == null ? 0 : held.size()];
            int i = 0;
            if (held != null) {
                for (FileHolder holder : held) {
                    holderTypes[i++] = holder.getHolderType();
                }
            }
        }
        String key = file != null ? file.getFileKey() : info.getFileKey();
        for (FileListener listener : listeners) {
            try {
                if (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    listener.onStart(key, file, state.ordinal(), holderTypes);
                } else {
                    listener.onFinished(key, file, (int) info.getFileId(), holderTypes, state.ordinal(), null);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    @Override
    public KGDownloadJob startDownloadJob(KGFile fileObject, FileHolder fileHolderName, boolean dataIntegrityCheck, int downloadMode) {
        if (fileObject == null) {
            return null;
        }
        KGDownloadingInfo info;
        synchronized (lock) {
            long id = put(fileObject);
            attach(id, fileHolderName);
            info = task(id, fileObject);
        }
        if (info.getState() != DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            setState(info, DownloadState.FILE_DOWNLOAD_STATE_WAITING);
        }
        return new KGDownloadJob(info.getJobId(), info.getStatus(), 0, info.getDownloadedSize());
    }

    @Override
    public KGDownloadJob startDownloadJobFlag(KGFile fileObject, FileHolder fileHolderName, boolean isNoMobileNetwork, boolean isAlbum) {
        KGDownloadJob job = startDownloadJob(fileObject, fileHolderName, false, 0);
        KGDownloadingInfo info = getDownloadingById(job == null ? 0 : job.getJobId());
        if (info != null) {
            info.setWifiOnly(isNoMobileNetwork);
        }
        return job;
    }

    @Override
    public long createDownloadTask(String bundleKey, String caller, int module, int privilege, long playlistId,
            String location, String md5, String fileSha1, String description, long fileSize, String downloadUrl,
            String shareUrl, String fileId, String fileFormat) {
        KGFile file = new KGFile();
        file.setFileKey(bundleKey);
        file.setSource(caller);
        file.setFileType(module);
        file.setPlaylistId(String.valueOf(playlistId));
        file.setFilePath(location);
        file.setHash(md5);
        file.setFileHash(fileSha1);
        file.setFileName(description);
        file.setFileSize(fileSize);
        file.setUrl(downloadUrl);
        file.setRemotePath(shareUrl);
        file.setExtension(fileFormat);
        KGDownloadJob job = startDownloadJob(file, null, false, privilege);
        return job == null ? -1 : job.getJobId();
    }

    @Override
    public KGDownloadingInfo getDownloadingById(long fileId) {
        synchronized (lock) {
            return downloads.get(fileId);
        }
    }

    @Override
    public List<KGDownloadingInfo> getAllDownloading() {
        synchronized (lock) {
            return new ArrayList<>(downloads.values());
        }
    }

    @Override
    public List<KGDownloadingInfo> getDownloadingByHolder(FileHolder fileHolderName) {
        List<KGDownloadingInfo> result = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, KGDownloadingInfo> e : downloads.entrySet()) {
                if (isAttached(e.getKey(), fileHolderName)) {
                    result.add(e.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public List<KGDownloadingInfo> getDownloadingByType(int type) {
        List<KGDownloadingInfo> result = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, KGDownloadingInfo> e : downloads.entrySet()) {
                KGFile file = files.get(e.getKey());
                if (file != null && file.getFileType() == type) {
                    result.add(e.getValue());
                }
            }
        }
        return result;
    }

    /** The tasks whose file hash or key is one of the comma-separated values. */
    @Override
    public List<KGDownloadingInfo> getDownloadingByName(String hashs) {
        List<KGDownloadingInfo> result = new ArrayList<>();
        if (hashs == null) {
            return result;
        }
        Set<String> wanted = new HashSet<>();
        Collections.addAll(wanted, hashs.split(","));
        synchronized (lock) {
            for (KGDownloadingInfo info : downloads.values()) {
                if (wanted.contains(info.getFileHash()) || wanted.contains(info.getFileKey())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    @Override
    public KGFileDownloadInfo getDownloadInfo(String fileName) {
        synchronized (lock) {
            return downloads.get(idOf(fileName));
        }
    }

    /** The tasks in the given state (a DownloadState ordinal). */
    @Override
    public List<KGFileDownloadInfo> getDownloadInfos(int stage) {
        List<KGFileDownloadInfo> result = new ArrayList<>();
        synchronized (lock) {
            for (KGDownloadingInfo info : downloads.values()) {
                if (info.getStatus() == stage) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    @Override
    public List<KGFileDownloadInfo> getDownloadInfosByHolder(FileHolder clientName) {
        return new ArrayList<KGFileDownloadInfo>(getDownloadingByHolder(clientName));
    }

    @Override
    public KGFileDownloadInfo[] getDownloadInfosArray(long hashcode, String groupName, FileHolder fileHolderName) {
        List<KGFileDownloadInfo> result = new ArrayList<>();
        for (KGDownloadingInfo info : getDownloadingByHolder(fileHolderName)) {
            if ((hashcode == 0 || (info.getFileHash() != null && info.getFileHash().hashCode() == hashcode))
                    && (groupName == null || groupName.equals(info.getFileKey()))) {
                result.add(info);
            }
        }
        return result.toArray(new KGFileDownloadInfo[result.size()]);
    }

    @Override
    public boolean isDownloading(long fileGId) {
        KGDownloadingInfo info = getDownloadingById(fileGId);
        return info != null && (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING
                || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING);
    }

    @Override
    public boolean isTaskActive(long fileGId) {
        return isDownloading(fileGId);
    }

    @Override
    public boolean isTaskPaused(long fileId, int tag) {
        KGDownloadingInfo info = getDownloadingById(fileId);
        return info != null && info.isPaused();
    }

    @Override
    public boolean isIdle() {
        for (KGDownloadingInfo info : getAllDownloading()) {
            if (isDownloading(info.getFileId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        return !isIdle();
    }

    @Override
    public int getTaskCount() {
        synchronized (lock) {
            return downloads.size();
        }
    }

    @Override
    public int getCountByType(int clientFlag) {
        return getDownloadingByType(clientFlag).size();
    }

    @Override
    public int getStatusByName(String fileHolder) {
        KGFileDownloadInfo info = getDownloadInfo(fileHolder);
        return info == null ? -1 : info.getStatus();
    }

    @Override
    public Map getStatusMap() {
        Map<String, Integer> map = new HashMap<>();
        for (KGDownloadingInfo info : getAllDownloading()) {
            map.put(info.getFileKey(), info.getStatus());
        }
        return map;
    }

    @Override
    public void pauseTask(long fileGId) {
        KGDownloadingInfo info = getDownloadingById(fileGId);
        if (info != null && isDownloading(fileGId)) {
            setState(info, DownloadState.FILE_DOWNLOAD_STATE_STOP);
        }
    }

    @Override
    public void pauseByName(String fileHolder) {
        synchronized (lock) {
            fileHolder = String.valueOf(idOf(fileHolder));
        }
        pauseTask(Long.parseLong(fileHolder));
    }

    @Override
    public void pauseByPath(String fileHolder) {
        long id;
        synchronized (lock) {
            id = idOfPath(fileHolder);
        }
        pauseTask(id);
    }

    @Override
    public void stopByName(String location) {
        pauseByPath(location);
    }

    @Override
    public void resumeByName(String fileHolder) {
        KGFileDownloadInfo info = getDownloadInfo(fileHolder);
        if (info instanceof KGDownloadingInfo && ((KGDownloadingInfo) info).isPaused()) {
            setState((KGDownloadingInfo) info, DownloadState.FILE_DOWNLOAD_STATE_WAITING);
        }
    }

    @Override
    public void cancelByName(String fileHolder) {
        synchronized (lock) {
            downloads.remove(idOf(fileHolder));
        }
    }

    @Override
    public void pauseAll() {
        for (KGDownloadingInfo info : getAllDownloading()) {
            pauseTask(info.getFileId());
        }
    }

    @Override
    public void stopAll() {
        pauseAll();
    }

    @Override
    public void clearAllTasks() {
        synchronized (lock) {
            downloads.clear();
        }
    }

    @Override
    public void clearAll() {
        synchronized (lock) {
            files.clear();
            holders.clear();
            downloads.clear();
            priorities.clear();
        }
    }

    /** Drops the tasks in the given state (a DownloadState ordinal). */
    @Override
    public void removeByType(int stage) {
        synchronized (lock) {
            for (Long id : new ArrayList<>(downloads.keySet())) {
                if (downloads.get(id).getStatus() == stage) {
                    downloads.remove(id);
                }
            }
        }
    }

    @Override
    public void setPriority(long fileGId, int lowPriority) {
        synchronized (lock) {
            priorities.put(fileGId, lowPriority);
        }
    }

    @Override
    public boolean updateTask(long fileGId, int clientFlag, boolean fileSha1Update, String fileSha1NameValue, String bundleKeyValue) {
        synchronized (lock) {
            KGDownloadingInfo info = downloads.get(fileGId);
            if (info == null) {
                return false;
            }
            info.setStatus(clientFlag);
            if (fileSha1Update) {
                info.setFileHash(fileSha1NameValue);
            }
            if (bundleKeyValue != null) {
                info.setFileKey(bundleKeyValue);
            }
            return true;
        }
    }

    @Override
    public int updateLongs(long[] fileGIds, int startDate, boolean endOfStream, String nameValue) {
        int count = 0;
        if (fileGIds != null) {
            for (long id : fileGIds) {
                if (updateTask(id, startDate, false, null, nameValue)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void setSize(String MTagKey, long fileSizeKey) {
        synchronized (lock) {
            sizeOf(MTagKey)[0] = fileSizeKey;
        }
    }

    @Override
    public void setProgress(String MTagKey, long tasksSize) {
        synchronized (lock) {
            sizeOf(MTagKey)[1] = tasksSize;
            KGDownloadingInfo info = downloads.get(idOf(MTagKey));
            if (info != null) {
                info.setDownloadedSize(tasksSize);
            }
        }
    }

    private long[] sizeOf(String key) {
        long[] size = sizes.get(key);
        if (size == null) {
            sizes.put(key, size = new long[2]);
        }
        return size;
    }

    /** Fills the array with the size and progress set for the key; answers how many were filled. */
    @Override
    public int fetchLongValues(String location, long[] anotherArray) {
        synchronized (lock) {
            long[] size = sizes.get(location);
            if (size == null || anotherArray == null) {
                return 0;
            }
            int n = Math.min(size.length, anotherArray.length);
            System.arraycopy(size, 0, anotherArray, 0, n);
            return n;
        }
    }

    // ---- callbacks, names and state

    @Override
    public boolean addCallback(int taskType, DownloadListenerHolder callbackMsg, boolean remove) {
        synchronized (lock) {
            List<DownloadListenerHolder> list = callbacks.get(taskType);
            if (remove) {
                return list != null && list.remove(callbackMsg);
            }
            if (list == null) {
                callbacks.put(taskType, list = new ArrayList<>());
            }
            return !list.contains(callbackMsg) && list.add(callbackMsg);
        }
    }

    @Override
    public void registerCallback(int taskType, DownloadListenerHolder callbackMsg) {
        addCallback(taskType, callbackMsg, false);
    }

    @Override
    public void registerListener(FileListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(FileListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void registerObserver(FileObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void setNameByType(int statusName, String fileNameValue) {
        synchronized (lock) {
            namesByType.put(statusName, fileNameValue);
            currentName = fileNameValue;
        }
    }

    @Override
    public void setPathForType(int taskType, String fileNameValue) {
        setNameByType(taskType, fileNameValue);
    }

    @Override
    public void setStringByType(int record, String fileNameValue) {
        setNameByType(record, fileNameValue);
    }

    @Override
    public void renameByType(int clientLocation, String status) {
        setNameByType(clientLocation, status);
    }

    @Override
    public String getNameByType(int statusName) {
        synchronized (lock) {
            return namesByType.get(statusName);
        }
    }

    @Override
    public String getCurrentName() {
        synchronized (lock) {
            return currentName;
        }
    }

    /** Files the task under the type of the given key. */
    @Override
    public void setTypeForName(String fileName, int page) {
        synchronized (lock) {
            KGFile file = files.get(idOf(fileName));
            if (file != null) {
                file.setFileType(page);
            }
        }
    }

    @Override
    public void addRecord(String location, String callback, int status) {
        synchronized (lock) {
            records.put(location + "|" + callback, status);
        }
    }

    @Override
    public void notifyAppState(AppStateChange appState) {
        synchronized (lock) {
            this.appState = appState;
        }
    }

    @Override
    public void notifyTaskEvent(long msg, int type, String reason) {
        KGDownloadingInfo info = getDownloadingById(msg);
        if (info != null && type >= 0 && type < DownloadState.values().length) {
            setState(info, DownloadState.values()[type]);
        }
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "task " + msg + " event " + type + " " + reason);
        }
    }

    /** A storage that is no longer mounted stops the running tasks. */
    @Override
    public void notifyNetworkState(String fileHolder, int uid, boolean isMounted, int mountableExtStorage, int mountedStorage) {
        synchronized (lock) {
            networkMounted = isMounted;
        }
        if (!isMounted) {
            pauseAll();
        }
    }

    @Override
    public void reportTracker(ResourceTrackerInfo resourceTrackerInfo) {
        if (resourceTrackerInfo != null) {
            synchronized (lock) {
                trackers.put(resourceTrackerInfo.getKey(), resourceTrackerInfo);
            }
        }
    }

    @Override
    public TrackerResult getTrackerResult(String resourceId) {
        ResourceTrackerInfo info;
        synchronized (lock) {
            info = trackers.get(resourceId);
        }
        return info == null ? null : new TrackerResult(info.getUrl(), System.currentTimeMillis(), info.getQuality());
    }

    /** The address of the file kept under the id, or the one given. */
    @Override
    public String resolveFileUrl(String messageId, long defaultColor, String fileId, String phone) {
        KGFile file = getFileByName(fileId);
        return file != null && file.getFileUrl() != null ? file.getFileUrl() : messageId;
    }

    /** The path of the file kept under the name, else the name in the given folder. */
    @Override
    public String resolvePath(String externalFile, String file, long defaultValue, String name) {
        KGFile kept = getFileByName(name);
        if (kept != null && kept.getFilePath() != null) {
            return kept.getFilePath();
        }
        return new File(externalFile != null ? externalFile : file, name).getPath();
    }

    /** name.format, unless the holder keeps a file under that name already. */
    @Override
    public String resolveName(String name, String holder, String fileFormat) {
        String full = fileFormat == null || fileFormat.isEmpty() ? name : name + "." + fileFormat;
        KGFile kept = getFileByName(full);
        return kept != null && kept.getFileName() != null ? kept.getFileName() : full;
    }
}
