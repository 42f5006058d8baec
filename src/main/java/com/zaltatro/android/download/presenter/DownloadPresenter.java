/*
 * Decides whether a download tap runs now or waits for the network. For a single tap,
 * checkTaskDownloadable sets allowDownload: when it is false the view handles the tap at once;
 * otherwise the view and position are stored, clickPending is set, and StartListener replays the
 * tap on the next connected callback. startCheck applies the same test to the whole task list and,
 * when it passes, registers ResumeListener, which refreshes state on connect and shows a notice on
 * disconnect. onItemClick and StartListener share view, position and clickPending.
 */
package com.zaltatro.android.download.presenter;

import android.view.View;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.netstate.NetworkStateHelper;
import com.zaltatro.framework.netstate.NetworkStateListener;
import com.zaltatro.framework.netstate.NetworkStateManager;
import com.zaltatro.framework.musicfees.download.ChangeSongDownloader;

import java.util.List;

public class DownloadPresenter implements DownloadContract.Presenter {

    private View view;
    private int position = 0;
    DownloadContract.ContractView callback;
    private NetworkStateListener viewListener = new StartListener();
    private boolean clickPending = false;
    private NetworkStateListener downloadListener = new ResumeListener();

    public class StartListener implements NetworkStateListener {

        @Override
        public void onNetworkStateChanged(boolean connected) {
            if (connected && clickPending) {
                // Cleared before the replay, so a later connected event does not repeat the same
                // tap.
                clickPending = false;
                callback.handleItemClick(view, position);
            }
        }
    }

    public class ResumeListener implements NetworkStateListener {

        @Override
        public void onNetworkStateChanged(boolean connected) {
            if (connected) {
                callback.refreshState();
            } else {
                callback.showNetworkUnavailable();
            }
        }
    }

    private NetworkStateManager manager;
    private boolean allowDownload = true;

    public DownloadPresenter(DownloadContract.ContractView callback) {
        this.callback = callback;
    }

    public void checkTaskDownloadable(DownloadTask downloadTask) {
        // With a valid user, allowDownload is false whatever the task, so the tap is handled
        // immediately.
        if (UserPrefs.hasValidUser()) {
            allowDownload = false;
            return;
        }
        allowDownload = isTaskDownloadable(downloadTask);
    }

    public void checkTasksDownloadable(List<DownloadTask> tasks) {
        if (UserPrefs.hasValidUser()) {
            allowDownload = false;
            return;
        }
        // A null or empty list leaves allowDownload true; a single task failing the test makes it
        // false.
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (!isTaskDownloadable(task)) {
                    allowDownload = false;
                    return;
                }
            }
        }
        allowDownload = true;
    }

    private boolean isTaskDownloadable(DownloadTask downloadTask) {
        // A task passes only if it is non-null, has priority 1, NetworkStateHelper reports a
        // restriction for its retry count, and it is not a change-song download.
        return (downloadTask != null) && (downloadTask.getPriority() == 1) && NetworkStateHelper.isNetworkRestricted(downloadTask.getRetryCount()) && !ChangeSongDownloader.isChangeDownloadTask(downloadTask);
    }

    private boolean canDownload() {
        return allowDownload;
    }

    @Override
    public void startCheck() {
        checkTasksDownloadable(callback.getTasks());
        if (!canDownload()) {
            callback.refreshState();
            return;
        }
        if (manager == null) {
            manager = NetworkStateManager.getInstance();
        }
        manager.addListener(downloadListener);
    }

    @Override
    public void onItemClick(View view, int position) {

        checkTaskDownloadable(callback.getTaskAt(view, position));
        if (!canDownload()) {
            callback.handleItemClick(view, position);
            return;
        }
        // A tap the view reports as already handled is dropped without waiting for the network.
        if (callback.isItemHandled(view, position)) return;
        this.view = view;
        this.position = position;
        clickPending = true;
        if (manager == null) {
            manager = NetworkStateManager.getInstance();
        }
        manager.addListener(viewListener);
    }

    @Override
    public void detachManager() {
        // manager is still null here unless startCheck or onItemClick reached a registration.
        NetworkStateHelper.unregister(manager);
    }
}
