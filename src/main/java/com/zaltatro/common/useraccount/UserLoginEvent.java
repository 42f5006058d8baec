package com.zaltatro.common.useraccount;

/** Posted by the main screen once a sign-in (user_login_success) has been taken in, for the screens that show the user. */
public class UserLoginEvent {
}
