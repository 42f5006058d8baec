/*
 * Immutable value that describes one navigation entry by id, position index and tag, for exposure
 * and click reporting.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

public class NavItem
{
    private long itemId;
    private int index;

    private String tag;

    /**
     * With no tag argument the tag is "default", and with no index argument the index stays 0.
     */
    public NavItem(long id)
    {
        this.itemId = id;
        this.tag = "default";
    }

    public NavItem(long id, String tag)
    {
        this.itemId = id;
        this.tag = tag;
    }

    public NavItem(long id, String tag, int index)
    {
        this.itemId = id;
        this.tag = tag;
        this.index = index;
    }

    public long getItemId()
    {
        return itemId;
    }

    public int getIndex()
    {
        return index;
    }

    public String getTag()
    {
        return tag;
    }
}
