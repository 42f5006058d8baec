package com.zaltatro.android.app.remixflutter.follow.data;

/** A page of the users that follow the signed-in user. */
public class MyFansListResult extends FollowListResult {
}
