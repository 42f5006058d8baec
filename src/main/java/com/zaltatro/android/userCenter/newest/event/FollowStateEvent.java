package com.zaltatro.android.userCenter.newest.event;

/**
 * The review result of an avatar the user uploaded: the avatar's id, whether it is still under
 * review, and the review status.
 */
public class FollowStateEvent {
    public final String id;
    public final boolean checked;
    public final int status;

    public FollowStateEvent(String id, boolean checked, int status) {
        this.id = id;
        this.checked = checked;
        this.status = status;
    }
}
