package com.zaltatro.common.useraccount;

/** Posted by the main screen once a sign-out (user_logout) has been taken in, for the screens that show the user. */
public class UserLogoutEvent {
}
