package com.zaltatro.framework.statistics.tracker;

/** Hears how a share went, for the share statistics of the page that started it. */
public interface StatisticsListener {
    /** A share goes out: begin, then whether it uses the fallback cover, then end. */
    void begin();

    void setFallbackCover(boolean fallbackCover);

    void end();

    /** The share failed: "songcan_not", "other" ... */
    void reportFailure(String reason);
}
