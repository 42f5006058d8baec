package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * A tag cell of the audio book lists, three to a row, carrying its tag.
 */
public class TagItem<T> implements RadioItem {
    /** The view type of tag cells. */
    private static final int VIEW_TYPE = 8;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }
}
