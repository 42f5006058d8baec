package com.zaltatro.android.common.widget.songItem;

/** A container of song rows that draws itself in the skin's colours too; a row asks it to after a skin change. */
public interface SongItemSkinParent {
    void updateSkin();
}
