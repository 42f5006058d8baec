package com.zaltatro.common.useraccount.app;

/**
 * Posted when a sign-in screen closes after signing the user in: the screens that sent the user
 * there (e.g. from a favourite, FROM_FAVORITE) go on, and a group to join after the sign-in comes
 * with it (its id under EXTRA_KEY in the screen's arguments; 0 for none).
 */
public class LoginFinishEvent {
    public static final int STATUS_SUCCESS = 1;
    /** The arguments key of the group to join once signed in. */
    public static final String EXTRA_KEY = "groupid";
    /** The sign-in was asked for by a favourite button. */
    public static final int FROM_FAVORITE = 1;

    public final int status;
    public final int groupId;

    public LoginFinishEvent() {
        this(0);
    }

    public LoginFinishEvent(int groupId) {
        this.status = STATUS_SUCCESS;
        this.groupId = groupId;
    }
}
