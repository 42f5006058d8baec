/*
 * Base class for feed cards that holds sort order, display mode, an optional loader and
 * timestamps. It supplies defaults that subclasses override for the title and for whether the card
 * has content.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;

public class TabModel {

    private int sortIndex = 0;
    private int displayMode = 1;
    protected QueueItem loader;
    public long createTime;
    public long expireTime = 0;
    public long updateTime;
    public long sortTime;
    public String extraInfo;
    public String subtitle;

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public TabModel setSortIndex(int sort) {
        this.sortIndex = sort;
        return this;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setLoader(QueueItem loader) {
        this.loader = loader;
    }

    public QueueItem getLoader() {
        return loader;
    }

    public String getTitle() {
        return "未定义";
    }

    /**
     * Defaults to true, and FriendRecommendModel overrides it to depend on its list.
     */
    public boolean hasContent() {
        return true;
    }
}
