package com.zaltatro.common.ab;

import android.os.SystemClock;

/**
 * Times the load of one web page of a page id: the mini-app page delegate starts it when an http
 * page begins to load and stops it when the load ends or the page goes away.
 */
public class PageLoader {

    private final int pageId;
    private String url;
    private long startTime;
    private long loadTime = -1;
    private boolean running;

    public PageLoader(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        loadTime = -1;
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Ends the timing; the page's load time in ms is kept for getLoadTime. */
    public void stop() {
        if (running) {
            loadTime = SystemClock.elapsedRealtime() - startTime;
            running = false;
        }
    }

    /** The load time in ms of the last finished timing, or -1 while none has finished. */
    public long getLoadTime() {
        return loadTime;
    }
}
