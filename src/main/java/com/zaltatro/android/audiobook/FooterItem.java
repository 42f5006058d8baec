package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * The full-width row that closes a radio list (view type 16), so its last rows can scroll clear
 * of the playing bar.
 */
public class FooterItem implements RadioItem {

    public static final int VIEW_TYPE = 16;

    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
