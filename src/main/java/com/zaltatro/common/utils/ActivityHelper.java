package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Downloads, for the main screen, the package of an app that the screen invites the user to
 * install: one download at a time into the download folder, kept only when its MD5 matches;
 * stopDownload() drops the running one's result.
 */
public class ActivityHelper {

    private String downloadingUrl;
    private boolean stopped;

    /**
     * Starts the package's download unless the same one runs; title, desc and icon are the
     * invitation's, and silent downloads without telling the user.
     */
    public synchronized void startDownload(final String url, final String fileName, final String md5, String version,
                                           String title, String desc, String icon, boolean silent) {
        if (url == null || url.equals(downloadingUrl)) {
            return;
        }
        downloadingUrl = url;
        stopped = false;
        Context context = KGCommonApplication.getContext();
        FileDownloader.download(context, url, StoragePaths.downloadDir, fileName, new FileDownloader.DownloadListener2() {
            @Override
            public void onComplete(File file) {
                finish(url, file, md5);
            }

            @Override
            public void onProgress(long loadedSize, long totalSize) {
            }

            @Override
            public void onFailed(File file) {
                finish(url, file, null);
            }
        });
    }

    private synchronized void finish(String url, File file, String md5) {
        if (!url.equals(downloadingUrl)) {
            return;
        }
        downloadingUrl = null;
        boolean keep = !stopped && md5 != null && file != null && md5.equalsIgnoreCase(Md5Utils.getFileMd5(file));
        if (!keep && file != null) {
            file.delete();
        }
    }

    public synchronized void stopDownload() {
        stopped = true;
    }
}
