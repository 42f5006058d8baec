package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

/** Whether a moment stands for an uploaded file: data is the moment's id, empty when there is none. */
public class LikeCheckResult {
    public int status;
    public int errorCode;
    public String data;
}
