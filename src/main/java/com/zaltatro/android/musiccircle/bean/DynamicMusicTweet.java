package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** A song that a dynamic recommends, with its share words and how often it was played and passed on. */
public class DynamicMusicTweet implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mixId;
    private String songHash;
    private String songName;
    private String singerName;
    private String albumCover;
    private String shareWord;
    private long playUv;
    private long transferUv;

    public String getMixId() {
        return mixId;
    }

    public String getSongHash() {
        return songHash;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getShareWord() {
        return shareWord;
    }

    public long getPlayUv() {
        return playUv;
    }

    public long getTransferUv() {
        return transferUv;
    }
}
