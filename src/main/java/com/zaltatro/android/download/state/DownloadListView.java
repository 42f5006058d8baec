package com.zaltatro.android.download.state;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.List;

/**
 * A page that lists download tasks, as DownloadActionHelper and the audiobook download presenter
 * drive it: they read its tasks and ask it to show their new states.
 */
public interface DownloadListView {

    /** The tasks the page shows now. */
    List<DownloadTask> getCurrentTasks();

    /** Every task of the page that is still to download, read again from the database. */
    List<DownloadTask> getDownloadingTasksByType();

    /** The tasks already downloaded, which the page's selection is checked against. */
    List<DownloadTask> getDownloadedTasks();

    /** The page's download tasks, for the download status check. */
    List<DownloadTask> getDownloadTasks();

    /** Shows the tasks again; dismissDialog closes the loading dialog, syncVip reloads the fee state. */
    void refresh(boolean dismissDialog, boolean syncVip);

    /** Redraws the list with the tasks and fee infos it holds. */
    void refreshListUI();

    /** Reads the tasks again from the database. */
    void reloadState();

    /** Forgets the page's selection. */
    void resetState();

    /** Shows the tasks' pay states again after a fee change. */
    void refreshPayState();

    /** Takes the loading indicator down (a dialog went up over the page). */
    void dismissProgress();

    /** The tasks began to download: their progress is shown from now on. */
    void scheduleProgressUpdate();

    /** The task goes on at standard quality; restart starts it again at once. */
    void switchQuality(DownloadTask task, boolean restart);
}
