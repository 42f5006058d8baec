package com.zaltatro.android.netmusic.discovery.relativelist.entity;

import java.io.Serializable;

/**
 * One row of the masters (talents) lists: a tag's header (type 0) or a master under it (type 1).
 * The lists recycle their views by this type.
 */
public abstract class MasterListItem implements Serializable {

    public static final int TYPE_TAG = 0;
    public static final int TYPE_MASTER = 1;

    public abstract int getType();

    /** What the row shows: the tag's RelativeTagInfo, or the master's info. */
    public abstract Object getData();

    public int getItemType() {
        return getType();
    }
}
