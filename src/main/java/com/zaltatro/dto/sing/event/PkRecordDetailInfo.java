package com.zaltatro.dto.sing.event;

import java.util.List;

/**
 * A finished singing PK that a feed entry shows: the song, the publisher's score, the two players
 * (the PK is drawn only with at least two) and when it was made.
 */
public class PkRecordDetailInfo {
    private List<PlayerPkRecordInfo> players;
    private long createTime;
    private String opusHash;
    private String shareDesc;
    private String singerName;
    private String songName;
    private int score;

    public List<PlayerPkRecordInfo> getPlayers() {
        return players;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Empty when there is no opus to play. */
    public String getOpusHash() {
        return opusHash;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSongName() {
        return songName;
    }

    public int getScore() {
        return score;
    }
}
