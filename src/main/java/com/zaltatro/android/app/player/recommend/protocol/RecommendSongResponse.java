package com.zaltatro.android.app.player.recommend.protocol;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

/** The recommendation service's answer: status 1 with the recommended songs in data. */
public class RecommendSongResponse implements PtcBaseEntity {
    public int status;
    public int errcode;
    public String error;
    public Data data;

    public static class Data implements PtcBaseEntity {
        public int total;
        public List<KGSong> songs;
    }
}
