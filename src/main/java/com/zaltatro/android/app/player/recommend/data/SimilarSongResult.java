package com.zaltatro.android.app.player.recommend.data;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.List;

/** A page of the songs similar to one song: the answer's status (1: success), the page and the request's APM record. */
public class SimilarSongResult {
    public int status;
    public Data data;
    public ApmRecord apmRecord;

    /** The page: the song it follows (hash), how many similar songs there are in all, and this page's songs. */
    public static class Data {
        public String hash;
        public int total;
        public List<KGSong> songs;
    }
}
