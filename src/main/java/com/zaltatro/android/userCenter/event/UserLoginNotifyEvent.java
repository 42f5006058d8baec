package com.zaltatro.android.userCenter.event;

/**
 * Tells the pages that show the user's own lists that the login changed, so they redraw their rows.
 */
public class UserLoginNotifyEvent {
}
