/*
 * Event carrying a user id, an integer type and a focus flag, all fixed at construction.
 */
package com.zaltatro.android.userCenter.event;

public class RelationEvent {

    private long userId;
    private int type;
    private boolean focus;

    public RelationEvent(long userId, int type, boolean focus){
        this.userId = userId;
        this.type = type;
        this.focus = focus;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public boolean isFocus() {
        return focus;
    }
}
