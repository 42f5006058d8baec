package com.zaltatro.common.datacollect.vo;

/**
 * A page that showed or was left, as the data collect queue records it (DataCollector.record):
 * the page's class name, whether it showed, and when.
 */
public class CollectEntry {
    private final boolean shown;
    private final String page;
    private final long time;

    private CollectEntry(boolean shown, String page, long time) {
        this.shown = shown;
        this.page = page;
        this.time = time;
    }

    /** The page named page showed (shown) or was left. */
    public static CollectEntry create(boolean shown, String page) {
        return new CollectEntry(shown, page, System.currentTimeMillis());
    }

    public boolean isShown() {
        return shown;
    }

    public String getPage() {
        return page;
    }

    public long getTime() {
        return time;
    }
}
