package com.zaltatro.dto.sing.event;

/**
 * A PK invitation that a feed entry shows: its id (the challenge that the invitation page opens)
 * and the title and text it is shared with.
 */
public class InvitePKRecord {
    private long invitePkId;
    private String shareTitle;
    private String shareDesc;

    public long getInvitePkId() {
        return invitePkId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }
}
