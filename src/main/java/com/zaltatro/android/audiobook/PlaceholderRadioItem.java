package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/** A row of a program list that holds no program yet (view type 0, one column). */
public class PlaceholderRadioItem implements RadioItem {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
