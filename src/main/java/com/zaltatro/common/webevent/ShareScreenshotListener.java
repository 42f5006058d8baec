package com.zaltatro.common.webevent;

/**
 * Hears how sharing a web page's screenshot ended, so the page can be told.
 */
public interface ShareScreenshotListener {
    /** status: the screenshot was shared. */
    void onShareResult(boolean status);
}
