/*
 * Singleton that counts download tasks by type on demand. Type 0 counts every task returned by
 * DownloadActionHelper.queryDownloadTasks for the download holder. Type 1 counts only tasks from
 * DownloadingMVManagerFragment.loadDownloadingTasks whose end offset is not -1. For both types,
 * hasActive marks whether any task has state 2. Each call queries again and returns a new object,
 * and any other type gets an empty count.
 */
package com.zaltatro.android.download.tracker;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.download.downloading.DownloadingMVManagerFragment;
import com.zaltatro.android.download.state.DownloadActionHelper;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;

import java.util.List;

/**
 * 下载任务计数器
 */
public class DownloadCounter {

    public static class DownloadCount {
        public int type;
        public boolean hasActive; // 是否有状态为2的任务
        public int taskCount; // 任务数

        public DownloadCount(int type) {
            this.type = type;
        }
    }

    private DownloadCount completedCount;
    private DownloadCount downloadingCount;

    // 单例模式
    public static DownloadCounter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, with class initialisation ensuring it is built once.
     */
    private static class InstanceHolder {
        public static DownloadCounter instance = new DownloadCounter();
    }

    private DownloadCounter() {

    }

    /**
     * 获取指定类型的下载任务计数，未知类型返回空计数
     */
    public DownloadCount getDownloadCount(int type) {
        DownloadCount count = null;
        if (type == 0) {
            count = new DownloadCount(type);
            this.completedCount = count;
            List<DownloadTask> list = DownloadActionHelper.queryDownloadTasks(0, FileHolderFactory.DOWNLOAD_HOLDER);
            if (list != null) {
                // Counts the whole list, null entries included; the loop only searches for a
                // state-2 task and stops at the first one.
                count.taskCount = list.size();
                for (int i = 0; i < list.size(); i++) {
                    DownloadTask task = list.get(i);
                    if (task != null && task.getState() == 2) {
                        count.hasActive = true;
                        break;
                    }
                }
            }

        } else if (type == 1) {
            count = new DownloadCount(type);
            this.downloadingCount = count;
            List<DownloadTask> list = DownloadingMVManagerFragment.loadDownloadingTasks();
            if (list != null) {
                // No early break here, because every task must be checked for its end offset. A
                // state-2 task with end offset -1 still sets hasActive but is not counted: [state
                // 2 with offset -1, state 1 with offset 500] gives hasActive true and taskCount 1.
                for (int i = 0; i < list.size(); i++) {
                    DownloadTask task = list.get(i);
                    if (task != null) {
                        if (!count.hasActive && task.getState() == 2) {
                            count.hasActive = true;
                        }
                        // 只统计结束位置有效的任务
                        if (task.getEndOffset() != -1L) {
                            count.taskCount++;
                        }
                    }
                }
            }
        }

        if (count == null)
            count = new DownloadCount(type);

        return count;
    }

}
