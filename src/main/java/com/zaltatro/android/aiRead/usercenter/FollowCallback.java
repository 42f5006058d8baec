package com.zaltatro.android.aiRead.usercenter;

/**
 * Hears how a follow or unfollow request of {@link UserFollowManager} ended, on the main thread.
 */
public interface FollowCallback {

    void onSuccess();

    void onFailure();
}
