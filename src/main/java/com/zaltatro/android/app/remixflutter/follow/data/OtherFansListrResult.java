package com.zaltatro.android.app.remixflutter.follow.data;

/** A page of the users that follow another user. */
public class OtherFansListrResult extends FollowListResult {
}
