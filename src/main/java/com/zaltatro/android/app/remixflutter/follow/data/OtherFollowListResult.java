package com.zaltatro.android.app.remixflutter.follow.data;

/** A page of the users that another user follows. */
public class OtherFollowListResult extends FollowListResult {
}
