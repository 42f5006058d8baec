package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** The music photo post that a dynamic shares: its article, pictures, title and song. */
public class MusicPhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String article_id;
    private int article_status;
    private String title;
    private ArrayList<String> img_list;
    private String song_name;
    private String singer_name;
    private String song_hash;

    public String getArticle_id() {
        return article_id;
    }

    public int getArticle_status() {
        return article_status;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImg_list() {
        return img_list;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public String getSong_hash() {
        return song_hash;
    }
}
