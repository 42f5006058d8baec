/*
 * Callback contract reporting state changes and results for each download id.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface DownloadCallback {
    void onStateChanged(String id, boolean need2CreateMapFile);

    boolean onResult(String id, String resultTag, boolean need2CreateMapFile);
}
