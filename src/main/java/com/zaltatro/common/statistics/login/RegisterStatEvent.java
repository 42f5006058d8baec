package com.zaltatro.common.statistics.login;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A step of registration on the account screens (1: the register button of the password page). */
public class RegisterStatEvent extends StatisticsEvent {
    /** The event type of the account screens' registration statistics. */
    public static final int TYPE_REGISTER = 7;

    public RegisterStatEvent(int step) {
        super(TYPE_REGISTER, step);
    }
}
