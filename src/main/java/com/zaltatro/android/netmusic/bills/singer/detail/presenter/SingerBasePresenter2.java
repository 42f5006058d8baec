package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A section (module) of the singer's index page: the rows it shows now, which it adds and removes
 * as its data loads. The page lists the modules in their natural order, by page type, and skips
 * those with nothing to show.
 */
public class SingerBasePresenter2 implements Comparable<SingerBasePresenter2> {

    private final List<SingerItem> items = new ArrayList<>();
    private int pageType;

    /** The page type that the section reports under; it also orders the sections. */
    protected void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    /** The rows that the section shows now, in order. */
    public List<SingerItem> getItem() {
        return new ArrayList<>(items);
    }

    public boolean isHidden() {
        return items.isEmpty();
    }

    protected void addItem(SingerItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    protected void addItems(List<SingerItem> list) {
        if (list != null) {
            for (SingerItem item : list) {
                addItem(item);
            }
        }
    }

    protected void removeItem(SingerItem item) {
        items.remove(item);
    }

    protected void addToList(SingerItem item) {
        addItem(item);
    }

    protected void removeFromList(SingerItem item) {
        removeItem(item);
    }

    protected void clearItems() {
        items.clear();
    }

    @Override
    public int compareTo(SingerBasePresenter2 other) {
        return pageType < other.pageType ? -1 : (pageType == other.pageType ? 0 : 1);
    }
}
