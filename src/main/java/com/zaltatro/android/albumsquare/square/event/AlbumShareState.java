/*
 * Records a ShareSong and a sharing flag through setters only. There are no getters for either
 * field.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.framework.share.entity.ShareSong;

public class AlbumShareState {

    private ShareSong shareSong;
    private boolean sharing;

    public void setShareSong(ShareSong shareSong) {
        this.shareSong = shareSong;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }
}
