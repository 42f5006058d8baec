package com.zaltatro.android.netmusic.discovery;

import java.io.Serializable;

/**
 * A video maker (a talent or an artist) as the top of their video list shows them: who they are,
 * their certification line, their fans and their videos' plays.
 */
public class UserTalentInfo implements Serializable {
    public long userId;
    public String nickname;
    public String pic;
    public String authInfo;
    public int fansCount;
    public int videoPlay;
}
