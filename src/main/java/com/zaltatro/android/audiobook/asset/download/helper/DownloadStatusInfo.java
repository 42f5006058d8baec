package com.zaltatro.android.audiobook.asset.download.helper;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the downloading-programs tab shows: all the page's download tasks, the state whose tasks it
 * lists (statusType), and the files of those tasks by file id.
 */
public class DownloadStatusInfo {
    private final List<DownloadTask> tasks;
    private final int statusType;
    private final Map<Long, KGFile> files;

    public DownloadStatusInfo(List<DownloadTask> tasks, int statusType, Map<Long, KGFile> files) {
        this.tasks = tasks == null ? new ArrayList<DownloadTask>() : tasks;
        this.statusType = statusType;
        this.files = files == null ? Collections.<Long, KGFile>emptyMap() : files;
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    /** The tasks in the listed state. */
    public List<DownloadTask> getListedTasks() {
        return DownloadStatusUtils.filterByStatus(tasks, statusType);
    }

    public int getStatusType() {
        return statusType;
    }

    /** The file of the task, or null when it is not known. */
    public KGFile getFile(DownloadTask task) {
        return task == null ? null : files.get(task.getFileId());
    }
}
