/*
 * Event naming a PlaylistItem and its index; position is not set by the constructor and stays 0
 * until setPosition is called.
 */
package com.zaltatro.android.app.common.comment.addplaylist.event;

import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;

public class SelectionEvent {
    public PlaylistItem item;
    public int index;

    private int position;

    public SelectionEvent(PlaylistItem item, int index) {
        this.item = item;
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
