package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.List;
import java.util.Map;

/**
 * Tells which download tasks may go on as they are, and brings the tasks' pay states up to date
 * from a fee check. A task's total size is its file id and its end offset its music id.
 */
public class DownloadFileValidator {

    private DownloadFileValidator() {
    }

    /**
     * Whether the task's file may be downloaded as it is: the file manager holds the file, and the
     * task's pay state asks for no purchase (4 the song, 5 its album).
     */
    public static boolean isValidFile(DownloadTask task) {
        if (task == null || DownloadManager2.getFileById(task.getTotalSize()) == null) {
            return false;
        }
        return task.getPriority() != 4 && task.getPriority() != 5;
    }

    /**
     * After a fee check: each pending task whose file was checked (by file id in checkedTasks)
     * takes the pay state of its song's answer (by the song's hash), in memory and in its row.
     * Returns how many tasks changed.
     */
    public static int validate(List<DownloadTask> pendingTasks, Map<Long, DownloadTask> checkedTasks,
                               Map<Long, KGMusic> musicById, Map<String, SongInfo2> answersByHash) {
        if (pendingTasks == null || checkedTasks == null || musicById == null || answersByHash == null) {
            return 0;
        }
        int changed = 0;
        for (DownloadTask task : pendingTasks) {
            if (task == null || !checkedTasks.containsKey(task.getTotalSize())) {
                continue;
            }
            KGMusic music = musicById.get(task.getEndOffset());
            SongInfo2 answer = music == null ? null : answersByHash.get(music.getHash());
            if (answer == null) {
                continue;
            }
            int payStatus = DownloadErrorChecker.checkPayStatus(answer);
            if (payStatus != task.getPriority()) {
                task.setPriority(payStatus);
                DownloadTaskDao.updateDownloadTaskPayStatusCode(task.getTotalSize(), payStatus);
                changed++;
            }
        }
        return changed;
    }
}
