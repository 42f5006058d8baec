/*
 * Adds notices for earback open state and download-need changes to SegueCallback.
 */
package com.zaltatro.segue.callback;

public interface SegueStateCallback extends SegueCallback {
    void onEarbackChanged(boolean isOpen);
    void onDownloadChanged(boolean needDownload);
}
