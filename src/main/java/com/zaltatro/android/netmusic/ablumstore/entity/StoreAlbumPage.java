package com.zaltatro.android.netmusic.ablumstore.entity;

import java.util.List;

/** One page of store albums as a list shows it, two to a row. */
public class StoreAlbumPage {
    public List<StoreAlbum> albums;

    public StoreAlbumPage() {
    }

    public StoreAlbumPage(List<StoreAlbum> albums) {
        this.albums = albums;
    }
}
