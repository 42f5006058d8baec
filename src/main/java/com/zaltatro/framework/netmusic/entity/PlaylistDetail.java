package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/**
 * One page of a singer search: the server's status (1 is success), the singers found, and the
 * server's offset of the next page (0: no more).
 */
public class PlaylistDetail {
    private int status;
    private ArrayList<SearchItemData> items = new ArrayList<>();
    private int offset;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<SearchItemData> getItems() {
        return items;
    }

    public void setItems(ArrayList<SearchItemData> items) {
        this.items = items;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
