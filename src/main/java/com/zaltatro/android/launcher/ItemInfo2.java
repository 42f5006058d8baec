package com.zaltatro.android.launcher;

/**
 * One entry of the home-screen layout: which shortcut it is, the container that holds it (-100 the
 * desk row, -101 the hot seats), its screen, its cell and span, and its order within the container.
 */
public class ItemInfo2 {
    /** The id the layout is stored under. */
    public long id = -1;
    /** The shortcut this entry opens (one of the DefaultScreenConfig ids). */
    public long itemId = -1;
    /** 0 a shortcut of the app, 1 a shortcut that another app placed. */
    public int itemType = 0;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int rank = 0;
    public String title;
    /** Where a dragged entry is to be dropped (cell x and y), null when unset. */
    public int[] dropPos;

    public ItemInfo2() {
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " itemId=" + itemId + " title=" + title + " container=" + container
                + " screen=" + screenId + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") rank=" + rank + ")";
    }
}
