package com.zaltatro.android.musiccircle.helper;

import com.zaltatro.android.userCenter.event.FollowStateEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the pages that show a user's follow button that the relation to that user changed:
 * status 1 is "followed", any other status "not followed" (0, no change, is ignored).
 */
public class FollowStateHelper {

    public static final int STATUS_FOLLOWED = 1;

    public void update(long userId, int status) {
        if (status == 0) {
            return;
        }
        EventBus.getDefault().post(new FollowStateEvent(status == STATUS_FOLLOWED, userId));
    }
}
