package com.zaltatro.android.app.player.shortvideo.entity;

import java.util.List;

/**
 * The segments (slices) of a song: each with its id and its start and end in the song, seconds.
 */
public class SliceListEntity {
    public int status;
    public List<DataBean> data;

    public static class DataBean {
        public String slice_id;
        public float slice_start;
        public float slice_end;
    }
}
