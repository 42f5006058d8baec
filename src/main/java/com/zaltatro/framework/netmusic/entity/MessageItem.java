package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/**
 * A user or singer found by a search: the user's id, the id of the result entry that the
 * exposure reports name, and the works of the user that the row shows.
 */
public class MessageItem implements ItemType {
    private long id;
    private String messageId;
    private ArrayList<PageResponse.FeedItem> items = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ArrayList<PageResponse.FeedItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PageResponse.FeedItem> items) {
        this.items = items != null ? items : new ArrayList<PageResponse.FeedItem>();
    }

    /** The kind of row in the mixed search list: 8, the row of a user. */
    @Override
    public int getItemType() {
        return 8;
    }
}
