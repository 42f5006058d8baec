package com.zaltatro.common.statistics.task.poster;

import android.content.Context;

import com.zaltatro.common.statistics.login.LoginStatEvent;
import com.zaltatro.common.statistics.params.StatisticsParams;

/** The same sign-in result as LoginStatEvent, sent at once (StatisticsReporter.post) rather than batched. */
public class LoginStatPoster extends LoginStatEvent {
    public LoginStatPoster(Context context, StatisticsParams params) {
        super(context, params);
    }
}
