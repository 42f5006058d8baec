package com.zaltatro.android.netmusic.bills.singer.detail.entity;

/** A song of the singer's on a music chart: the song, its place and the chart's page. */
public class ChartRankInfo {
    private String songName;
    private int rank;
    private String url;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
