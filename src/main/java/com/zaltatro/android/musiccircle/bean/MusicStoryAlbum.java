package com.zaltatro.android.musiccircle.bean;

import java.util.List;

/** A music story shown as an album: its title, song and pictures. */
public class MusicStoryAlbum {

    private String title;
    private String songName;
    private String singerName;
    private List<String> images;

    public String getTitle() {
        return title;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public List<String> getImages() {
        return images;
    }
}
