package com.zaltatro.android.kuqun.follow;

import java.util.List;

/** The groups the user follows, as the server answered: its status code (0 failed) and the groups. */
public class FollowLiveResult {
    public int code;
    public List<MiniChildBean2> children;
}
