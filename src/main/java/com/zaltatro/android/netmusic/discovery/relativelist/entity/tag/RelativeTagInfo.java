package com.zaltatro.android.netmusic.discovery.relativelist.entity.tag;

/**
 * Plain holder for one tag: display text, type and count. The text may be null.
 */
public class RelativeTagInfo {
    private String text;
    private int type;
    private int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
