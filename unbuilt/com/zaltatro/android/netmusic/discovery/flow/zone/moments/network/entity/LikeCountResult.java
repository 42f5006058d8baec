package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

import com.zaltatro.android.app.fanxing.entity.FanxingUser;

import java.util.ArrayList;

/**
 * Holds the like state for objectId; LikeCountFetcher never fills fanxingUsers.
 */
public class LikeCountResult extends BaseResponse {
    public String objectId;
    public boolean hasLike;
    public int likeCount;
    public ArrayList<FanxingUser> fanxingUsers;
}
