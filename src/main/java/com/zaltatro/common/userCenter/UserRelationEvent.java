/*
 * An EventBus message about follow changes or a user list; static helpers fill and post it, and
 * LoginAwareLoader handles it on the main thread.
 */
package com.zaltatro.common.userCenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class UserRelationEvent {
    public int eventType = 0;
    public long userId;
    public long relatedId;
    public boolean success;
    public ArrayList userList = null;

    /**
     * Type 1 marks a follow and 2 an unfollow; the first id goes into userId and the second into
     * relatedId.
     */
    private static void postEvent(int eventType, long userId, long relatedId, boolean success) {
        UserRelationEvent event = new UserRelationEvent();
        event.eventType = eventType;
        event.userId = userId;
        event.relatedId = relatedId;
        event.success = success;
        EventBus.getDefault().post(event);
    }

    public static void postFollowEvent(long c_userId, long f_userId, boolean success) {
        postEvent(1, c_userId, f_userId, success);
    }

    public static void postUnfollowEvent(long c_userId, long f_userId, boolean success) {
        postEvent(2, c_userId, f_userId, success);
    }

    /**
     * A list event keeps eventType 0 and both ids 0 and is always marked successful.
     */
    public static void postUserListEvent(ArrayList userList) {
        UserRelationEvent event = new UserRelationEvent();
        event.userList = userList;
        event.success = true;
        EventBus.getDefault().post(event);
    }

}
