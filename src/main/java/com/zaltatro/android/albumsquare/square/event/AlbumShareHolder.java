/*
 * Mutable holder for one ShareSong, null until setShareSong is called. The setter returns nothing,
 * so it cannot be chained.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.framework.share.entity.ShareSong;

public class AlbumShareHolder {
    ShareSong shareSong;

    public ShareSong getShareSong() {
        return shareSong;
    }

    public void setShareSong(ShareSong shareSong) {
        this.shareSong = shareSong;
    }
}
