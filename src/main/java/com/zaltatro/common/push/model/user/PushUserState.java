package com.zaltatro.common.push.model.user;

import com.zaltatro.common.push.realtime.config.RealtimeConfig;

/**
 * The signed-in user that the message centre hands the realtime push channel on login, logout
 * and status change: id, token and the user's status (UserStatusHelper).
 */
public class PushUserState extends RealtimeConfig {
    public final int status;

    public PushUserState(long userId, String token, int status) {
        super(userId, token);
        this.status = status;
    }
}
