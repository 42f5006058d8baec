package com.zaltatro.android.aiRead.follow;

/**
 * Where the AI pages read the follow states of users from.
 */
public class FollowRepository {

    private static final FollowRepository INSTANCE = new FollowRepository();

    private final FollowEvents followEvents = new FollowEvents();

    public static FollowRepository getInstance() {
        return INSTANCE;
    }

    public FollowEvents getFollowEvents() {
        return followEvents;
    }
}
