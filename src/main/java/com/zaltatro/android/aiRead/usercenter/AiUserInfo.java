/*
 * Plain holder for the id, avatar, name and follow status that the user detail fragments share and
 * update.
 */
package com.zaltatro.android.aiRead.usercenter;

public class AiUserInfo {
    public long userId;
    public String avatarUrl;
    public String userName;
    public boolean isFollowed = false;
    public int followState;
}
