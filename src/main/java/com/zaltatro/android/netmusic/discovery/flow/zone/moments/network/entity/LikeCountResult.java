package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

import java.util.ArrayList;

/**
 * Holds the like state for objectId; LikeCountFetcher never fills fanxingUsers.
 */
public class LikeCountResult {
    /** The server's status; 1 means success, 0 means the request failed. */
    public int status;
    public int errorCode;
    public String objectId;
    public boolean hasLike;
    public int likeCount;
    /** One entry per item that the batched like request answered for, in request order. */
    public ArrayList<LikeEntry> fanxingUsers;

    /** The like state of one object in a batched like request. */
    public static class LikeEntry {
        public long objectId;
        public boolean hasLike;
        public int count;
    }
}
