package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/** A row of the "all" search tab that holds the sung works found for the words. */
public class ItemList implements ItemType {
    private ArrayList<PageResponse.FeedItem> items = new ArrayList<>();

    public ArrayList<PageResponse.FeedItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PageResponse.FeedItem> items) {
        this.items = items != null ? items : new ArrayList<PageResponse.FeedItem>();
    }

    /** The kind of row in the mixed search list: 7, the row of sung works. */
    @Override
    public int getItemType() {
        return 7;
    }
}
