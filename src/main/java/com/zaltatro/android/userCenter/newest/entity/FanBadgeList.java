package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * A user's fan badges as the server answers them: the status and error, the raw answer (kept to
 * cache it) and the badges the user holds.
 */
public class FanBadgeList {
    public int status;
    public int errcode;
    public String error;
    public String rawJson;
    public List<AchievementEntity> achievements;
}
