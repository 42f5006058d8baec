package com.zaltatro.android.netmusic.discovery.relativelist.entity.tag;

/**
 * Plain holder for one tag: display text (its name), id, type, count, and the index of its
 * header row in a flat list. The text may be null.
 */
public class RelativeTagInfo implements java.io.Serializable {
    private String text;
    private int tagId;
    private int position;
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

    public String getTagName() {
        return text;
    }

    public void setTagName(String tagName) {
        this.text = tagName;
    }

    public String getName() {
        return text;
    }

    public void setName(String name) {
        this.text = name;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getId() {
        return tagId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
