package com.zaltatro.framework.netmusic.bills.entity;

/** One MV of a singer's MV list: its file, song, singer, genre and cover. */
public class SingerMvEntry {
    public String fileName;
    public String songName;
    public String singerName;
    public String genre;
    public String hash;
    public String imgUrl;
}
