package com.zaltatro.android.mymusic.entity;

/**
 * A singer of the user's own music: id, name and picture.
 */
public class MyMusicSingerEntity {

    private int singerId;
    private String singerName;
    private String singerImg;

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

    public String getSingerImg() {
        return singerImg;
    }

    public void setSingerImg(String singerImg) {
        this.singerImg = singerImg;
    }
}
