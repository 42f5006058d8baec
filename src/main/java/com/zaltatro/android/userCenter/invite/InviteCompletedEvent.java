package com.zaltatro.android.userCenter.invite;

/**
 * Posted once the user finished the contact invite (the dialog was shown and the invite done).
 */
public class InviteCompletedEvent {
}
