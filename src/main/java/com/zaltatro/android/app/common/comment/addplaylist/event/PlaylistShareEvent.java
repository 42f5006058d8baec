package com.zaltatro.android.app.common.comment.addplaylist.event;

import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;

/** A playlist was shared in a comment (type 1); item is the playlist, null when not known. */
public class PlaylistShareEvent {
    public PlaylistItem item;
    public int type;

    public PlaylistShareEvent(PlaylistItem item, int type) {
        this.item = item;
        this.type = type;
    }
}
