package com.zaltatro.android.download;

/**
 * A list of the download pages that follows the downloads: it is told when a file's hash
 * changes, when the list is to be read anew, when the page shows or hides, and when it goes.
 */
public interface DownloadListener {

    void onHashChanged(String hash);

    void onRefresh();

    void onVisibilityChanged(boolean visible);

    void onDestroy();
}
