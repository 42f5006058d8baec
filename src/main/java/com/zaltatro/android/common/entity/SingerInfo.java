package com.zaltatro.android.common.entity;

/** One singer of a song: id and name. */
public class SingerInfo {

    public long getId() {
        return singerId;
    }

    public void setId(int id) {
        this.singerId = id;
    }

    public String getName() {
        return singerName;
    }

    public void setName(String name) {
        this.singerName = name;
    }


    int singerId;
    String singerName;

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }
}
