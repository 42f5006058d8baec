package com.zaltatro.android.userCenter.event;

import com.zaltatro.framework.database.contact.LocalContactEntity;

/**
 * Posted after contacts were followed: the one contact followed, or null when several were
 * followed at once.
 */
public class FollowContactEvent {

    private final LocalContactEntity contact;

    public FollowContactEvent(LocalContactEntity contact) {
        this.contact = contact;
    }

    public LocalContactEntity getContact() {
        return contact;
    }
}
