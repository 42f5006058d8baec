package com.zaltatro.fanxing.staronline.entity;

/**
 * Whether a user (a playlist's owner) is live now, and in which room, as the star-online status
 * request returns it. The playlist pages fill in globalCollectionId and listUserId themselves, to
 * report which playlist showed the live badge.
 */
public class StartStatusEntity {

    /** 1 while the user is live. */
    public int status;
    public long roomId;
    public long kugouId;
    public String globalCollectionId;
    public long listUserId;
    /** The live user's avatar. */
    public String userLogo;

    public boolean isLiveStatus() {
        return status == 1;
    }
}
