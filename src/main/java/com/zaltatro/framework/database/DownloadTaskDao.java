package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The song download tasks of the downloadtask table, through DatabaseProvider. A task is known by
 * its download key (the task's source URL); its state is DownloadTask's code (3 when it
 * succeeded), its type the downloadtype column, and is_pause tells a task paused by the user.
 */
public class DownloadTaskDao {
    public static final Uri tasksUri = Uri.withAppendedPath(DownloadTaskTable.CONTENT_URI, DatabaseProvider.class.getName());
    /** DownloadTask's state of a finished download */
    public static final int STATE_SUCCEEDED = 3;

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    static DownloadTask fromCursor(Cursor c) {
        DownloadTask task = new DownloadTask();
        task.setTaskId(c.getLong(c.getColumnIndexOrThrow("_id")));
        task.setSourceUrl(c.getString(c.getColumnIndexOrThrow("downloadkey")));
        task.setState(c.getInt(c.getColumnIndexOrThrow("downloadstate")));
        task.setErrorCode(c.getInt(c.getColumnIndexOrThrow("download_error_code")));
        task.setTotalSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
        task.setFileSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
        task.setStartOffset(c.getLong(c.getColumnIndexOrThrow("downloadsize")));
        task.setCreateTime(c.getLong(c.getColumnIndexOrThrow("addtime")));
        task.setHash(c.getString(c.getColumnIndexOrThrow("source_hash")));
        task.setExtraData(c.getString(c.getColumnIndexOrThrow("module")));
        task.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
        task.setSongId(c.getLong(c.getColumnIndexOrThrow("songid")));
        task.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
        task.setQuality(c.getInt(c.getColumnIndexOrThrow("quality")));
        task.setDownloadType(c.getInt(c.getColumnIndexOrThrow("downloadtype")));
        task.setFailReason(c.getInt(c.getColumnIndexOrThrow("statuscode")));
        long total = task.getTotalSize();
        task.setProgress(total > 0 ? (int) (task.getStartOffset() * 100 / total) : 0);
        return task;
    }

    private static List<DownloadTask> query(String selection, String[] args) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        Cursor c = resolver().query(tasksUri, null, selection, args, "addtime ASC, _id ASC");
        if (c == null) {
            return tasks;
        }
        try {
            while (c.moveToNext()) {
                tasks.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    /** The tasks of the type that have not finished, oldest first. */
    public static List<DownloadTask> getDownloadingMusic(int downloadType) {
        return query("downloadtype = ? AND downloadstate <> ?",
                new String[]{String.valueOf(downloadType), String.valueOf(STATE_SUCCEEDED)});
    }

    /** The tasks of the type that have finished, oldest first. */
    public static List<DownloadTask> getDownloadedMusic(int downloadType) {
        return query("downloadtype = ? AND downloadstate = ?",
                new String[]{String.valueOf(downloadType), String.valueOf(STATE_SUCCEEDED)});
    }

    /** How many song downloads have not finished. */
    public static int getDownloadingMusicCount() {
        return count("downloadstate <> ?", new String[]{String.valueOf(STATE_SUCCEEDED)});
    }

    /** How many unfinished song downloads are free ones (bought under no fee album). */
    public static int getFreeDownloadingMusicCount() {
        return count("downloadstate <> ? AND (fee_album_id IS NULL OR fee_album_id = '')",
                new String[]{String.valueOf(STATE_SUCCEEDED)});
    }

    private static int count(String selection, String[] args) {
        Cursor c = resolver().query(tasksUri, new String[]{"_id"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The task of the row id, or null. */
    public static DownloadTask getTaskById(long taskId) {
        List<DownloadTask> found = query("_id = ?", new String[]{String.valueOf(taskId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The task that downloads the file of this id, or null. */
    public static DownloadTask getDownloadTaskByFileId(long fileId) {
        List<DownloadTask> found = query("fileid = ?", new String[]{String.valueOf(fileId)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static DownloadTask getDownloadTaskByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        List<DownloadTask> found = query("downloadkey = ?", new String[]{key});
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<DownloadTask> getDownloadTaskByKey(List<String> keys) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        if (keys != null) {
            for (String key : keys) {
                DownloadTask task = getDownloadTaskByKey(key);
                if (task != null) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    /** Adds the task (its key must be new); returns its row id, -1 when the insert failed. */
    public static long addDownloadTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("downloadkey", task.getSourceUrl());
        values.put("downloadstate", task.getState());
        values.put("download_error_code", task.getErrorCode());
        values.put("filesize", task.getTotalSize() > 0 ? task.getTotalSize() : task.getFileSize());
        values.put("downloadsize", task.getStartOffset());
        values.put("source_hash", task.getHash());
        values.put("module", task.getExtraData());
        values.put("fileid", task.getFileId());
        values.put("songid", task.getSongId());
        values.put("mix_id", task.getMixId());
        values.put("quality", task.getQuality());
        values.put("downloadtype", task.getDownloadType());
        values.put("statuscode", task.getFailReason());
        values.put("addtime", task.getCreateTime() > 0 ? task.getCreateTime() : System.currentTimeMillis());
        Uri uri = resolver().insert(tasksUri, values);
        long id = uri == null ? -1 : ContentUris.parseId(uri);
        if (id > 0) {
            task.setTaskId(id);
        }
        return id;
    }

    /** Adds each task that is not null (see addDownloadTask); returns how many were added. */
    public static int bulkAddDownloadTask(DownloadTask[] tasks) {
        int added = 0;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task != null && addDownloadTask(task) > 0) {
                    added++;
                }
            }
        }
        return added;
    }

    public static int deleteDownloadByKey(String key) {
        return resolver().delete(tasksUri, "downloadkey = ?", new String[]{key});
    }

    public static int deleteDownloadTaskByFileIds(long[] fileIds) {
        int count = 0;
        for (long fileId : fileIds) {
            count += resolver().delete(tasksUri, "fileid = ?", new String[]{String.valueOf(fileId)});
        }
        return count;
    }

    /** Removes the download tasks of the type that are of the song's hash or its file; returns how many went. */
    public static int deleteDwonloadBySongFileId(String hash, int fileId, int downloadType) {
        return resolver().delete(tasksUri, "downloadtype = ? AND (source_hash = ? OR fileid = ?)",
                new String[]{String.valueOf(downloadType), hash == null ? "" : hash, String.valueOf(fileId)});
    }

    /** Removes every task that has not finished; returns how many went. */
    public static int deleteDownloadingMusic() {
        return resolver().delete(tasksUri, "downloadstate <> ?", new String[]{String.valueOf(STATE_SUCCEEDED)});
    }

    /** Marks the tasks of the type that are of the song (its mix id or hash) finished. */
    public static int finishDownloadTaskState(long mixId, String hash, int downloadType) {
        ContentValues values = new ContentValues();
        values.put("downloadstate", STATE_SUCCEEDED);
        return resolver().update(tasksUri, values, "downloadtype = ? AND ((mix_id > 0 AND mix_id = ?) OR source_hash = ?)",
                new String[]{String.valueOf(downloadType), String.valueOf(mixId), hash == null ? "" : hash});
    }

    /** Marks the task of the file (its file id) of the type (1 an MV) finished; returns how many rows changed. */
    public static int finishDownloadTaskState(long fileId, int downloadType) {
        ContentValues values = new ContentValues();
        values.put("downloadstate", STATE_SUCCEEDED);
        return resolver().update(tasksUri, values, "fileid = ? AND downloadtype = ?",
                new String[]{String.valueOf(fileId), String.valueOf(downloadType)});
    }

    /**
     * Marks the tasks of the type (1 an MV) finished that are of the item (its song or MV row id)
     * in the quality; returns how many rows changed.
     */
    public static int finishDownloadTaskState(long songId, int quality, int downloadType) {
        ContentValues values = new ContentValues();
        values.put("downloadstate", STATE_SUCCEEDED);
        return resolver().update(tasksUri, values, "songid = ? AND quality = ? AND downloadtype = ?",
                new String[]{String.valueOf(songId), String.valueOf(quality), String.valueOf(downloadType)});
    }

    /** Marks the tasks finished (their files are on the device already), by their keys; returns how many rows changed. */
    public static int finishDownloadTaskState(List<DownloadTask> tasks) {
        int count = 0;
        if (tasks == null) {
            return 0;
        }
        for (DownloadTask task : tasks) {
            if (task == null || TextUtils.isEmpty(task.getKey())) {
                continue;
            }
            task.setState(STATE_SUCCEEDED);
            ContentValues values = new ContentValues();
            values.put("downloadstate", STATE_SUCCEEDED);
            count += resolver().update(tasksUri, values, "downloadkey = ?", new String[]{task.getKey()});
        }
        return count;
    }

    /** Writes the tasks' state, error, progress and fail reason back to their rows (by key); returns how many rows changed. */
    public static int updateDownloadTasks(List<DownloadTask> tasks) {
        int count = 0;
        if (tasks == null) {
            return 0;
        }
        for (DownloadTask task : tasks) {
            if (task == null || TextUtils.isEmpty(task.getKey())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("downloadstate", task.getState());
            values.put("download_error_code", task.getErrorCode());
            values.put("downloadsize", task.getStartOffset());
            values.put("statuscode", task.getFailReason());
            count += resolver().update(tasksUri, values, "downloadkey = ?", new String[]{task.getKey()});
        }
        return count;
    }

    /**
     * Sets the state and error of the tasks of the item (its song row id) in the quality, as a
     * newly added task starts over; returns how many rows changed.
     */
    public static int updateDownloadTask(int state, long songId, int quality, long elapsedTime, int errorCode) {
        ContentValues values = new ContentValues();
        values.put("downloadstate", state);
        values.put("download_error_code", errorCode);
        return resolver().update(tasksUri, values, "songid = ? AND quality = ?",
                new String[]{String.valueOf(songId), String.valueOf(quality)});
    }

    /** Stores the pay state of the task of the file (its fee check's result); returns how many rows changed. */
    public static int updateDownloadTaskPayStatusCode(long fileId, int payStatus) {
        ContentValues values = new ContentValues();
        values.put("statuscode", payStatus);
        return resolver().update(tasksUri, values, "fileid = ?", new String[]{String.valueOf(fileId)});
    }

    /** Stores the error of the task of the file (0 when cleared); returns how many rows changed. */
    public static int updateTaskErrorType(long fileId, int errorType) {
        ContentValues values = new ContentValues();
        values.put("download_error_code", errorType);
        return resolver().update(tasksUri, values, "fileid = ?", new String[]{String.valueOf(fileId)});
    }

    /**
     * Writes the download engine's state of a file back to its task's row (by the file id): the
     * task state (6 waiting, 2 downloading, 5 stopped or failed, 3 finished), the bytes received
     * and in all, the song, quality and error.
     */
    public static int updateTaskWithInfo(KGDownloadingInfo info, long songId, int quality, int progress,
                                         long elapsedTime, int errorCode) {
        if (info == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("downloadstate", taskState(info.getState()));
        values.put("downloadsize", info.getDownloadedSize());
        values.put("filesize", info.getTotalSize());
        values.put("songid", songId);
        values.put("quality", quality);
        values.put("download_error_code", errorCode);
        return resolver().update(tasksUri, values, "fileid = ?", new String[]{String.valueOf(info.getFileId())});
    }

    /**
     * Writes the download engine's state of a file back to the task of the item (its mix id or
     * hash) of the type (1 an MV) in the quality: the task state (as updateTaskWithInfo gives it),
     * the bytes received and in all, and why it stopped (the fail reason).
     */
    public static int updateDownloadState(KGDownloadingInfo info, long mixId, String hash, int downloadType, int quality, int reason) {
        if (info == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("downloadstate", taskState(info.getState()));
        values.put("downloadsize", info.getDownloadedSize());
        values.put("filesize", info.getTotalSize());
        values.put("statuscode", reason);
        return resolver().update(tasksUri, values,
                "downloadtype = ? AND quality = ? AND ((mix_id > 0 AND mix_id = ?) OR source_hash = ?)",
                new String[]{String.valueOf(downloadType), String.valueOf(quality), String.valueOf(mixId), hash == null ? "" : hash});
    }

    private static int taskState(DownloadState state) {
        if (state == null) {
            return 1;
        }
        switch (state) {
            case FILE_DOWNLOAD_STATE_WAITING:
            case FILE_DOWNLOAD_STATE_MOCK_WAITING:
                return 6;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                return 2;
            case FILE_DOWNLOAD_STATE_STOP:
            case FILE_DOWNLOAD_STATE_FAILED:
                return 5;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                return STATE_SUCCEEDED;
            default:
                return 1;
        }
    }

    /** Stores the tasks' errors as they are now (cleared ones 0), by their keys; returns how many rows changed. */
    public static int resetTasks(List<DownloadTask> tasks) {
        int count = 0;
        for (DownloadTask task : tasks) {
            if (task == null || TextUtils.isEmpty(task.getKey())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("download_error_code", task.getErrorType());
            count += resolver().update(tasksUri, values, "downloadkey = ?", new String[]{task.getKey()});
        }
        return count;
    }

    public static int updateTasks(List<DownloadTask> tasks) {
        return updateDownloadTasks(tasks);
    }

    /** Pauses (start false) or resumes every unfinished task. */
    public static int startOrpauseAllDownloadTask(boolean start) {
        ContentValues values = new ContentValues();
        values.put("is_pause", start ? 0 : 1);
        return resolver().update(tasksUri, values, "downloadstate <> ?", new String[]{String.valueOf(STATE_SUCCEEDED)});
    }

    public static int startOrPauseDownloadTaskByKey(boolean start, String key) {
        ContentValues values = new ContentValues();
        values.put("is_pause", start ? 0 : 1);
        return resolver().update(tasksUri, values, "downloadkey = ?", new String[]{key});
    }

    /**
     * The downloaded song of a task (its song id and file id) as a local song that carries its file: the local
     * list's row of the file, else the song's row; null when neither is stored.
     */
    public static com.zaltatro.android.common.entity.LocalMusic getLocalMusic(long musicId, long fileId, long addTime) {
        com.zaltatro.android.common.entity.LocalMusic local = LocalMusicDao.getLocalMusicByFileId(fileId);
        if (local == null) {
            com.zaltatro.android.common.entity.KGMusic music = KGMusicDao.getKGMusicById(musicId);
            if (music == null) {
                return null;
            }
            local = new com.zaltatro.android.common.entity.LocalMusic();
            local.setId(music.getId());
            local.setMixId(music.getMixId());
            local.setHashValue(music.getHashValue());
            local.setDisplayName(music.getDisplayName());
            local.setMvHash(music.getMvHash());
        }
        local.setKGFile(com.zaltatro.common.filemanager.service.download.DownloadManager2.getFileById(fileId));
        return local;
    }
}
