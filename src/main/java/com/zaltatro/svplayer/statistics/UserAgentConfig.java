package com.zaltatro.svplayer.statistics;

/**
 * The user agent the video cache sends with its requests; it carries the signed-in user's id.
 */
public class UserAgentConfig {
    private static final UserAgentConfig INSTANCE = new UserAgentConfig();
    private volatile String userId = "";

    public static UserAgentConfig getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getUserAgent() {
        return "svplayer/" + userId;
    }
}
