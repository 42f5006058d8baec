package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.model;

/** How many moments (dynamics) a user has posted, as the moments service answered: status 1 on success. */
public class MomentsResult {
    public int status;
    public int errorCode;
    public int count;
}
