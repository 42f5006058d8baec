package com.zaltatro.android.app.tabting.adapter;

/** Data that a recommendation section of the listen tab shows, such as one page of items. */
public interface RecDataItem {
}
