package com.zaltatro.android.aiRead.usercenter;

/**
 * The page behind an AI user's header: it answers the taps on the user's name, on the follow list
 * and on the follow button.
 */
public interface UserHeaderListener {

    void onUserInfoClick();

    void onFollowListClick();

    void onFollowClick();
}
