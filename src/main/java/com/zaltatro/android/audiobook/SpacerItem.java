/*
 * Full-width spacer row that takes 12 spans and reports view type 12.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class SpacerItem implements RadioItem {

    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return 12;
    }
}
