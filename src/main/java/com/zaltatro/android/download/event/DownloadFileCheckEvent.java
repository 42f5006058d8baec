package com.zaltatro.android.download.event;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.Map;

/** Posted when the files of download tasks were checked: the checked tasks, by file id. */
public class DownloadFileCheckEvent {
    private final Map<Long, DownloadTask> checkedTasks;

    public DownloadFileCheckEvent(Map<Long, DownloadTask> checkedTasks) {
        this.checkedTasks = checkedTasks;
    }

    public Map<Long, DownloadTask> getCheckedTasks() {
        return checkedTasks;
    }
}
