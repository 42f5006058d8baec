package com.zaltatro.common.base;

/**
 * A request from a tab page to the main screen, posted on the default EventBus. Source 0 opens
 * the search from the page given by setTabType, 1 (the menu button of a tab page) slides the side
 * menu in when asked, 2 opens the
 * music-fees dialog with the command in data.
 */
public class TabRequestEvent {

    private final int source;
    private final boolean refresh;
    private final boolean animate;
    private int page;
    private String data;

    public TabRequestEvent(int source) {
        this(source, false, false);
    }

    public TabRequestEvent(int source, boolean refresh, boolean animate) {
        this.source = source;
        this.refresh = refresh;
        this.animate = animate;
    }

    public int getSource() {
        return source;
    }

    public boolean shouldRefresh() {
        return refresh;
    }

    /** The page that the request comes from (1 to 6). */
    public TabRequestEvent setTabType(int page) {
        this.page = page;
        return this;
    }

    public int getPage() {
        return page;
    }

    public TabRequestEvent setData(String data) {
        this.data = data;
        return this;
    }

    public String getData() {
        return data;
    }
}
