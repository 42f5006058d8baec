package com.zaltatro.android.musiccircle.adapter2;

/** An item that a ListDataAdapter lists: a dynamic entry, a circle ... */
public interface ListItem {
}
