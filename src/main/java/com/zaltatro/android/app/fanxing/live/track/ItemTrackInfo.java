package com.zaltatro.android.app.fanxing.live.track;

/**
 * Tracking data a live list keeps on a room's view (as a view tag) for the click report: where
 * the entry came from, the icon shown on it and its position in the list.
 */
public class ItemTrackInfo {
    private String source;
    private String label;
    /** 16 a followed room, 17 a recommended one in the follow list; 0 when unset. */
    private int sourceType;
    private int iconType;
    private int position = -1;

    public ItemTrackInfo(String source, String label) {
        this.source = source;
        this.label = label;
    }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public int getIconType() { return iconType; }
    public void setIconType(int iconType) { this.iconType = iconType; }
    /** The position in the list; -1 when unknown. */
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
