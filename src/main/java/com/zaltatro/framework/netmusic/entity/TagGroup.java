package com.zaltatro.framework.netmusic.entity;

/**
 * A keyword (title) with the suggestion strings (tags) the server returned for it.
 */
public class TagGroup {
    private String title;
    private String[] tags;

    public TagGroup() {
    }

    public TagGroup(String title, String[] tags) {
        this.title = title;
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public int getSize() {
        return tags == null ? 0 : tags.length;
    }
}
