package com.zaltatro.common.push.realtime.config;

/**
 * Whom the realtime push channel connects as (MessagePusher.setRealtimeConfig): the user's id
 * and login token; id 0 is no signed-in user.
 */
public class RealtimeConfig {
    public final long userId;
    public final String token;

    public RealtimeConfig(long userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
