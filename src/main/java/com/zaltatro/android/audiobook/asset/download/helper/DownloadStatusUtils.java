package com.zaltatro.android.audiobook.asset.download.helper;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.ArrayList;
import java.util.List;

/** Which program download tasks the downloading tab lists: those not finished (the state it is set to). */
public class DownloadStatusUtils {

    /** The listed state: every state but {@link DownloadTaskDao#STATE_SUCCEEDED} (the tasks not finished). */
    public static int statusType = -DownloadTaskDao.STATE_SUCCEEDED;

    /**
     * The tasks in state type; a negative type means every state but its opposite (so the default
     * lists the tasks not yet downloaded). Null tasks are left out.
     */
    public static List<DownloadTask> filterByStatus(List<DownloadTask> tasks, int type) {
        List<DownloadTask> result = new ArrayList<>();
        if (tasks == null) {
            return result;
        }
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            boolean listed = type < 0 ? task.getState() != -type : task.getState() == type;
            if (listed) {
                result.add(task);
            }
        }
        return result;
    }
}
