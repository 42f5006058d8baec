/*
 * A mutable holder for one banner's play display state: a timestamp, a title, two subtitle
 * strings, a position, a selection flag and an int code kept in imageUrl. Every field is read and
 * written through plain accessors with no checks.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

public class BannerPlayInfo
{
    private long timestamp;
    private String title;
    private String subtitleText;
    private String subtitle;
    /**
     * position starts at -1 until setPosition is called, and selected starts false.
     */
    private int position = -1;
    private boolean selected = false;
    /** The kind of badge the account's row shows (3: the third, the verified one; 0: none). */
    private int imageUrl;

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public int getPosition()
    {
        return this.position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getSubtitleText()
    {
        return this.subtitleText;
    }

    public void setSubtitleText(String subtitleText)
    {
        this.subtitleText = subtitleText;
    }

    /**
     * Despite its name, this returns the int code held in the field, not an address string.
     */
    public int getImageUrl()
    {
        return this.imageUrl;
    }

    /**
     * Any int is accepted, and the value is stored without a range check.
     */
    public void setImageUrl(int imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
