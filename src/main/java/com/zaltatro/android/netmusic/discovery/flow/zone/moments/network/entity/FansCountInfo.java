package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

/** The number of fans of one user, as the flow's user header shows it. */
public class FansCountInfo {
    public long userId;
    public long fansCount;
}
