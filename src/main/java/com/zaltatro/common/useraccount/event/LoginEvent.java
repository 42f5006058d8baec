package com.zaltatro.common.useraccount.event;

import com.zaltatro.common.useraccount.entity.UserEntity;

/**
 * The end of a sign-in made in a web page: its result (1 signed in, 2 failed), where it was asked
 * from (TYPE_MAIN the main screen, 1 the cloud sign-in page) and the user it signed in.
 */
public class LoginEvent {
    public static final int TYPE_MAIN = 0;

    public final int result;
    public final int type;
    public final UserEntity user;

    public LoginEvent(int result, int type, UserEntity user) {
        this.result = result;
        this.type = type;
        this.user = user;
    }
}
