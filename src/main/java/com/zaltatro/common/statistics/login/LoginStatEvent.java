package com.zaltatro.common.statistics.login;

import android.content.Context;

import com.zaltatro.common.statistics.params.StatisticsParams;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A sign-in or registration result of the account screens: the way (login_way), where the user
 * came from (entrance) and, for a refusal, its code (error_code; 0 when it succeeded).
 */
public class LoginStatEvent extends StatisticsEvent {
    /** The event type of the account screens' sign-in statistics. */
    public static final int TYPE_LOGIN = 6;

    public LoginStatEvent(Context context, int loginWay) {
        super(context, TYPE_LOGIN);
        set("login_way", String.valueOf(loginWay));
    }

    public LoginStatEvent(Context context, StatisticsParams params) {
        super(context, TYPE_LOGIN);
        if (params != null) {
            set("login_way", String.valueOf(params.getLoginWay()));
            set("entrance", params.getEntrance() == null ? "" : params.getEntrance());
            set("error_code", String.valueOf(params.getErrorCode()));
        }
    }
}
