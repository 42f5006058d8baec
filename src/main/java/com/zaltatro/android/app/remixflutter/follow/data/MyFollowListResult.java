package com.zaltatro.android.app.remixflutter.follow.data;

/** A page of the users that the signed-in user follows. */
public class MyFollowListResult extends FollowListResult {
}
