package com.zaltatro.segue.entity;

import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.List;

/**
 * A song offered for leading a relay (segue): the karaoke song, and what is learned of it while
 * it is prepared: its lyric (krc) id with the lyric's time adjustment, the passages that can be
 * sung, and the access token of a limited song (empty for a free one).
 */
public class SegueRecommendSong {
    private SongInfo songInfo;
    private int krcId;
    private int adjust;
    private List<SegItemsBean> segItems;
    private String token;

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    public int getSongId() {
        return songInfo == null ? 0 : songInfo.getSongId();
    }

    public String getSongName() {
        return songInfo == null ? null : songInfo.getSongName();
    }

    public String getSingerName() {
        return songInfo == null ? null : songInfo.getSingerName();
    }

    public String getHashKey() {
        return songInfo == null ? null : songInfo.getHashKey();
    }

    public int getPlayTime() {
        return songInfo == null ? 0 : songInfo.getPlayTime();
    }

    public int getKrcId() {
        return krcId;
    }

    public void setKrcId(int krcId) {
        this.krcId = krcId;
    }

    public int getAdjust() {
        return adjust;
    }

    public void setAdjust(int adjust) {
        this.adjust = adjust;
    }

    public List<SegItemsBean> getSegItems() {
        return segItems;
    }

    public void setSegItems(List<SegItemsBean> segItems) {
        this.segItems = segItems;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
