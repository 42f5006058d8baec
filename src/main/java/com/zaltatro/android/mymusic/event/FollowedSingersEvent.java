package com.zaltatro.android.mymusic.event;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.Map;

/** The singers that the user follows were loaded again: each one's follow state, by singer id. */
public class FollowedSingersEvent {
    public final Map<Long, FollowedSingerInfo> followedSingers;

    public FollowedSingersEvent(Map<Long, FollowedSingerInfo> followedSingers) {
        this.followedSingers = followedSingers;
    }
}
