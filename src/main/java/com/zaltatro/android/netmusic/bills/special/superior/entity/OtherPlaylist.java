/*
 * A Playlist subtype with one more long id, listId2, which stays zero until setListId2 is called.
 */
package com.zaltatro.android.netmusic.bills.special.superior.entity;

import com.zaltatro.android.common.entity.Playlist;

public class OtherPlaylist extends Playlist {
    
    private long listId2;

    public long getListId2() {
        return listId2;
    }

    public void setListId2(long listId2) {
        this.listId2 = listId2;
    }
}
