package com.zaltatro.android.netmusic.radio.entity;

/**
 * One row of the radio and audiobook grids: the view type that the adapter builds for it, and
 * how many of the grid's columns it spans.
 */
public interface RadioItem {

    int getViewType();

    int getSpanSize();
}
