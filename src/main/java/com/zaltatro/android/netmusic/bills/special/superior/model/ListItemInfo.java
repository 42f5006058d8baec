/*
 * Holds a list item's title, selection flag, timestamp and integer type.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

public class ListItemInfo {
    public String title;
    public boolean selected;
    public long timestamp;
    public int type;

}
