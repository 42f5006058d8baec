/*
 * Mutable holder pairing an index with an AlbumContentPicTextEntity and a text string. Each setter
 * returns the holder, so all three can be set in one chained expression. The fields start as 0 and
 * null.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;

public class AlbumPicTextHolder {
    /**
     * Stored exactly as given; nothing here checks it against any list.
     */
    int index;
    AlbumContentPicTextEntity picTextEntity;
    String text;

    public int getIndex() {
        return index;
    }

    public AlbumPicTextHolder setIndex(int index) {
        this.index = index;
        return this;
    }

    public AlbumContentPicTextEntity getPicTextEntity() {
        return picTextEntity;
    }

    public AlbumPicTextHolder setPicTextEntity(AlbumContentPicTextEntity picTextEntity) {
        this.picTextEntity = picTextEntity;
        return this;
    }

    public String getText() {
        return text;
    }

    public AlbumPicTextHolder setText(String text) {
        this.text = text;
        return this;
    }
}
