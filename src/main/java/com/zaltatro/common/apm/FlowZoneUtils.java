package com.zaltatro.common.apm;

import com.zaltatro.common.widget.loading.LoadingApmHelper;

/**
 * Measures how long a web page's progress bar loads (SkinCommonProgressBar), for the page it
 * shows on: started with the bar's timer, reported (into LoadingApmHelper's trace) when the bar
 * stops, marked when it outlasts its wait.
 */
public class FlowZoneUtils {

    /** The kind of loading in the trace: a web page's progress bar. */
    public static final int TYPE_WEB_PROGRESS = 3;

    private final int pageId;
    private LoadingApmHelper helper;
    private long startTime;
    private String startUrl;

    public FlowZoneUtils(int pageId) {
        this.pageId = pageId;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        helper = new LoadingApmHelper(new LoadingApmHelper.LoadingView() {
            @Override
            public int getPageId() {
                return pageId;
            }

            @Override
            public int getType() {
                return TYPE_WEB_PROGRESS;
            }

            @Override
            public long getTimestamp() {
                return startTime;
            }
        });
    }

    public boolean isStarted() {
        return helper != null;
    }

    /** The address whose page the bar loads. */
    public void setStartUrl(String url) {
        startUrl = url;
    }

    public void onLoadingTimeout() {
        if (helper != null) {
            helper.onLoadingTimeout();
        }
    }

    /** Ends the measure and records it; nothing before start. */
    public void report() {
        if (helper != null) {
            helper.onLoadingEnd();
        }
    }
}
