/*
 * Collects a circle's display data (name, description, cover, count) and the ids of a dynamic
 * (istid, subjectId, topicId) in one mutable object. Only the name is required up front. Every
 * other value is added through setters that return this, so calls chain, e.g. new
 * CircleInfoBuilder(n).setCount(5).setCover(c). Values never set read back as null, or as 0 for
 * count and topicId.
 */
package com.zaltatro.android.musiccircle.event;

public class CircleInfoBuilder {
    private String name;
    private String description;
    private String cover;
    private int count;


    /**
     * The name is fixed here and has no setter afterwards.
     */
    public CircleInfoBuilder(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public CircleInfoBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public CircleInfoBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public CircleInfoBuilder setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    /** The dynamic that a tap asks to open in detail: its ids, as jumpToDetail posts them. */
    private String istid;
    private String subjectId;
    private int topicId;

    public CircleInfoBuilder setIstid(String istid) {
        this.istid = istid;
        return this;
    }

    public CircleInfoBuilder setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public CircleInfoBuilder setTopicId(int topicId) {
        this.topicId = topicId;
        return this;
    }

    public String getIstid() {
        return istid;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public int getTopicId() {
        return topicId;
    }
}
