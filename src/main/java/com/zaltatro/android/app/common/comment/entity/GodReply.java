package com.zaltatro.android.app.common.comment.entity;

/** Marks a reply that was chosen as a "god reply" of its comment, with the badge picture to show. */
public class GodReply {
    private int status;
    private String godReplyPic;

    public boolean isGodReply() {
        return status == 1;
    }

    public String getGodReplyPic() {
        return godReplyPic;
    }
}
