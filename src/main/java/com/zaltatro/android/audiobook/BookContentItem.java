package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * A whole-row item of the audio book lists that carries no data of its own (a navigation row, a "more" row, a
 * loading or end row): its view type picks the row's look and its data type what a click on it does.
 */
public class BookContentItem implements RadioItem {
    private int viewType;
    private int dataType;

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getSpanSize() {
        return 12;
    }
}
