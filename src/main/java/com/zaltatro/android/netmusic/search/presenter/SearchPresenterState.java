/*
 * Holds one search result as four independent values: a PlayStat song list, a concert-protocol
 * ConcertInfo, a CounterSignBannerData banner and a loaded flag. Each has a plain getter and
 * setter with no checks, and SearchResultFilter builds new instances from it.
 */
package com.zaltatro.android.netmusic.search.presenter;

import com.zaltatro.android.share.countersign.entity.CounterSignBannerData;
import com.zaltatro.framework.netmusic.entity.PlayStat;

public class SearchPresenterState {
    private PlayStat songList;
    /**
     * Backs getConcertInfo and setConcertInfo. The field names are crossed with the accessor
     * names, so this field holds the ConcertInfo.
     */
    private com.zaltatro.android.concerts.protocol.SongConcertProtocol.ConcertInfo countersignInfo;
    /**
     * Backs getCountersignInfo and setCountersignInfo, so this field holds the banner data.
     */
    private CounterSignBannerData concertInfo;
    /**
     * Nothing in this class sets it; a new instance reports false until setLoaded is called.
     */
    private boolean loaded;

    public PlayStat getSongList() {
        return songList;
    }

    public void setSongList(PlayStat songList) {
        this.songList = songList;
    }

    public com.zaltatro.android.concerts.protocol.SongConcertProtocol.ConcertInfo getConcertInfo() {
        return countersignInfo;
    }

    public void setConcertInfo(com.zaltatro.android.concerts.protocol.SongConcertProtocol.ConcertInfo concertInfo) {
        this.countersignInfo = concertInfo;
    }

    public CounterSignBannerData getCountersignInfo() {
        return concertInfo;
    }

    public void setCountersignInfo(CounterSignBannerData concertInfo) {
        this.concertInfo = concertInfo;
    }


    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
