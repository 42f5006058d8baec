/*
 * Describes a single topic entry as a plain mutable record whose fields start at zero or null.
 * Most setters return the record itself, so calls chain as in new
 * TopicRecord().setName(n).setCover(c).setTotal(t). setLabel, setPage, setDescription and setSize
 * return nothing and cannot be chained.
 */
package com.zaltatro.android.app.player.comment.topic.model;

public class TopicRecord {
    private long time = 0L;
    private String name = null;
    private String label = null;
    private int page = 0;
    private String cover = null;
    private String description = null;
    private int size = 0;
    private String title = null;
    private String subtitle = null;
    private String url = null;
    private int total = 0;
    private int offset = 0;
    /**
     * Holds any object the caller attaches; only the code that stored it knows its type.
     */
    private Object extra = null;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public TopicRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public TopicRecord setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public TopicRecord setTime(long time) {
        this.time = time;
        return this;
    }

    public TopicRecord setTitle(String title) {
        this.title = title;
        return this;
    }

    public TopicRecord setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TopicRecord setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public TopicRecord setTotal(int total) {
        this.total = total;
        return this;
    }

    public TopicRecord setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public TopicRecord setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    /**
     * The cast to T is unchecked, so a wrong type is not caught here and fails with a
     * ClassCastException where the caller assigns the result; a record that was never given an
     * extra returns null.
     */
    public <T> T getExtra() {
        return (T) this.extra;
    }
}
