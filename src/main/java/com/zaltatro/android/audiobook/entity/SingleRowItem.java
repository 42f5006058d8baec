/*
 * Builds a list item already flagged as a single row with view type 10; extraInfo has a getter
 * only.
 */
package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.SongItem2;

public class SingleRowItem extends com.zaltatro.android.audiobook.SingleRowItem {
    private SongItem2 extraInfo;

    public SingleRowItem() {
        setSingleRow(true);
        this.setViewType(10);
    }

    public SongItem2 getExtraInfo() {
        return extraInfo;
    }
}
