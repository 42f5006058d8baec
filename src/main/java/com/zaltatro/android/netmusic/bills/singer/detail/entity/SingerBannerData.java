package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import com.zaltatro.android.app.player.domain.fx.entity.FxLiveInfo;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.bean.SingerAlbumResult;

import java.util.ArrayList;

/**
 * What the singer page's banner can show, each part null when there is none: the singer's live
 * show, an album on sale, a chart place and the coming concerts.
 */
public class SingerBannerData {
    public FxLiveInfo live;
    public SingerAlbumResult.AlbumItem album;
    public ChartRankInfo chartRank;
    public Concerts concerts;

    /** The concerts' answer: status 1 with the concerts in list. */
    public static class Concerts {
        public int status;
        public ArrayList<ConcertInfo> list = new ArrayList<>();
    }
}
