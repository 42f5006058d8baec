package com.zaltatro.dto.sing.song.newsongs;

/** A singer as the song store lists it (liked singers, singer entrances). */
public class SingerTypeInfo {
    private int singerId;
    private String singerName;

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }
}
