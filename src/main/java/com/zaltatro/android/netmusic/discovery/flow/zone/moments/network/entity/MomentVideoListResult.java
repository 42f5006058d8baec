package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

import java.util.ArrayList;

/**
 * The answer to a moment video list request: the server's status (1 on success), its error code,
 * and the videos; videoList stays null when the answer held none.
 */
public class MomentVideoListResult {
    public int status;
    public int errorCode;
    public ArrayList<VideoBean> videoList;
}
