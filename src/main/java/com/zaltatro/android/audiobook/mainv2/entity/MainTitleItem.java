/*
 * Holds one single-row list entry whose data is a title string, together with its display state:
 * expanded and highlighted flags, a top padding, and title and subtitle text sizes. The
 * constructor stores the string and marks the row as single. getViewType returns a fixed value so
 * an adapter can pick the layout that matches this item.
 */
package com.zaltatro.android.audiobook.mainv2.entity;

import com.zaltatro.android.audiobook.SingleRowItem;

public class MainTitleItem extends SingleRowItem<String> {

    private boolean expanded = false;
    private boolean highlighted;
    private int topPadding = 0;
    /**
     * Defaults are 27 for the title and 17 for the subtitle; setTextSizes always replaces both
     * together.
     */
    private float titleTextSize = 27.f;//主标题字体大小
    private float subtitleTextSize = 17.f;//副标题字体大小

    public MainTitleItem(String data) {
        super();
        setData(data);
        setSingleRow(true);
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * 设置字体大小
     */
    public void setTextSizes(float titleTextSize, float subtitleTextSize) {
        this.titleTextSize = titleTextSize;
        this.subtitleTextSize = subtitleTextSize;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public float getSubtitleTextSize() {
        return subtitleTextSize;
    }

    @Override
    public int getViewType() {
        // Every instance reports the same view type, whatever its data or state.
        return 41;
    }
}
