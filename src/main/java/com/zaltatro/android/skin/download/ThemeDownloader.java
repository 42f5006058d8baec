package com.zaltatro.android.skin.download;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.skin.model.DownloadTask2;
import com.zaltatro.common.utils.FileDownloader;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one theme downloader of the app: fetches a theme's skin file to its skin path through the
 * app's FileDownloader, trying the backup URL once when the main one fails, and tells every
 * listener when a download starts, finishes or fails. Callbacks come on the download thread.
 */
public class ThemeDownloader {

    /** Error type given when both the main and the backup URL failed. */
    public static final int ERROR_TYPE_NETWORK = 1;

    public interface DownloadListener2 {
        void onDownloadRefresh();

        void onDownloadStart(DownloadTask2 task);

        void onDownloadSuccess(DownloadTask2 task);

        void onDownloadError(DownloadTask2 task, int errorType, int errorCode);
    }

    private static final ThemeDownloader INSTANCE = new ThemeDownloader();

    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    private final List<DownloadTask2> downloadTasks = new CopyOnWriteArrayList<>();

    public static ThemeDownloader getInstance() {
        return INSTANCE;
    }

    private ThemeDownloader() {
    }

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /** The downloads under way. */
    public List<DownloadTask2> getDownloadTasks() {
        return new ArrayList<>(downloadTasks);
    }

    public ThemeDownloadState getDownloadState() {
        Set<Integer> ids = new HashSet<>();
        for (DownloadTask2 task : downloadTasks) {
            ids.add(task.getThemeId());
        }
        return new ThemeDownloadState(ids);
    }

    /** Queues a download unless one for the same skin path is under way. */
    public void download(DownloadTask2 task) {
        if (task == null || TextUtils.isEmpty(task.getUrl()) || TextUtils.isEmpty(task.getSkinPath())) {
            return;
        }
        for (DownloadTask2 running : downloadTasks) {
            if (task.getSkinPath().equals(running.getSkinPath())) {
                return;
            }
        }
        downloadTasks.add(task);
        for (DownloadListener2 l : listeners) {
            l.onDownloadStart(task);
        }
        notifyRefresh();
        fetch(task, task.getUrl(), true);
    }

    private void fetch(final DownloadTask2 task, String url, final boolean mayRetry) {
        File target = new File(task.getSkinPath());
        String dir = target.getParent() == null ? "" : target.getParent();
        FileDownloader.download(KGApplication.getContext(), url, dir, target.getName(),
                new FileDownloader.DownloadListener2() {
                    @Override
                    public void onComplete(File file) {
                        downloadTasks.remove(task);
                        for (DownloadListener2 l : listeners) {
                            l.onDownloadSuccess(task);
                        }
                        notifyRefresh();
                    }

                    @Override
                    public void onProgress(long loadedSize, long totalSize) {
                    }

                    @Override
                    public void onFailed(File file) {
                        if (mayRetry && !TextUtils.isEmpty(task.getBackupUrl())) {
                            task.setUrl(task.getBackupUrl());
                            fetch(task, task.getBackupUrl(), false);
                            return;
                        }
                        downloadTasks.remove(task);
                        for (DownloadListener2 l : listeners) {
                            l.onDownloadError(task, ERROR_TYPE_NETWORK, 0);
                        }
                        notifyRefresh();
                    }
                });
    }

    private void notifyRefresh() {
        for (DownloadListener2 l : listeners) {
            l.onDownloadRefresh();
        }
    }
}
