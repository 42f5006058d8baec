package com.zaltatro.android.userCenter.invite;

/**
 * Posted when the friends that the user may invite changed, so the pages show their card again.
 */
public class InviteEvent {
}
