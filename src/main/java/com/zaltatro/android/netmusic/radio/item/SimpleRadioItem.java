package com.zaltatro.android.netmusic.radio.item;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * A row of the radio and audiobook grids (12 columns) that carries no data of its own: it spans
 * the whole row, and a subclass gives the view type that picks its look.
 */
public abstract class SimpleRadioItem implements RadioItem {

    @Override
    public int getSpanSize() {
        return 12;
    }
}
