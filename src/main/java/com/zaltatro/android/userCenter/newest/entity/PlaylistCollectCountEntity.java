package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

/**
 * A user's playlist counts (read by Gson): the status, and one total per source (1 the playlists
 * collected, 5 the ones created).
 */
public class PlaylistCollectCountEntity implements PtcBaseEntity {
    public int status;
    public List<Data> data;

    public static class Data implements PtcBaseEntity {
        public int source;
        public int total;
    }
}
