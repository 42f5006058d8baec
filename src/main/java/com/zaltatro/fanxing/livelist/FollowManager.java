package com.zaltatro.fanxing.livelist;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The rooms whose stars the user follows, as the follow events report them; the live lists mark
 * those rooms.
 */
public class FollowManager {

    private static final FollowManager INSTANCE = new FollowManager();

    private final Set<Long> followedRooms = Collections.synchronizedSet(new HashSet<Long>());

    public static FollowManager getInstance() {
        return INSTANCE;
    }

    public void addFollow(long roomId) {
        followedRooms.add(roomId);
    }

    public void removeFollow(long roomId) {
        followedRooms.remove(roomId);
    }

    public boolean isFollowed(long roomId) {
        return followedRooms.contains(roomId);
    }
}
