/*
 * Holds the sort index that BannerData and BannerItem inherit, readable directly or through its
 * accessors.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class BannerBase
{
    public int sortIndex;

    public int getSortIndex()
    {
        return this.sortIndex;
    }

    public void setSortIndex(int sortIndex)
    {
        this.sortIndex = sortIndex;
    }
}
