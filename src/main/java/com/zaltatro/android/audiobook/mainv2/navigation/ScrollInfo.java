/*
 * Mutable record of a scroll state: the visible range and item count, with either a recycler
 * adapter or a list view set, depending on the constructor used.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public class ScrollInfo
{
    /**
     * Holds the adapter, not a view, and stays null when the list-view constructor is used.
     */
    public RecyclerView.Adapter recyclerView;
    public AbsListView listView;
    public int firstPosition;
    public int lastPosition;
    public int itemCount;

    public ScrollInfo(RecyclerView.Adapter view, int firstPosition, int lastPosition, int itemCount)
    {
        this.recyclerView = view;
        this.firstPosition = firstPosition;
        this.lastPosition = lastPosition;
        this.itemCount = itemCount;
    }

    public ScrollInfo(AbsListView view, int firstPosition, int lastPosition, int itemCount)
    {
        this.listView = view;
        this.firstPosition = firstPosition;
        this.lastPosition = lastPosition;
        this.itemCount = itemCount;
    }
}
