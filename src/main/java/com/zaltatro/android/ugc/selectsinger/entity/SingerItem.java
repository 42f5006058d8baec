package com.zaltatro.android.ugc.selectsinger.entity;

/**
 * A singer picked as a tag of a video that is published: the id that goes into the upload's
 * singer list and the name that is shown as its tag.
 */
public class SingerItem {
    private int id;
    private String name;

    public SingerItem() {
    }

    public SingerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
