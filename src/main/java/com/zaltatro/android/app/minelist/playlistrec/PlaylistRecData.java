package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest.RecPlaylistItem;

import java.util.List;

/**
 * The playlists recommended in the mine list, the one shown now (index), and the kind of row
 * (type; -7 the playlist recommendation).
 */
public class PlaylistRecData {

    private List<RecPlaylistItem> list;
    private int index;
    private int type;

    public List<RecPlaylistItem> getList() {
        return list;
    }

    public void setList(List<RecPlaylistItem> list) {
        this.list = list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
