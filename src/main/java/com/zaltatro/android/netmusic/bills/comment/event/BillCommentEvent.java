package com.zaltatro.android.netmusic.bills.comment.event;

/**
 * Posted on the EventBus when the comment count of a playlist or album changed on its comment page
 * (a comment posted, deleted, or the page closed), so the bill's page can show the new count.
 * codeGenerator names the kind of bill the comments belong to, childrenId the bill.
 */
public class BillCommentEvent {
    private final String codeGenerator;
    private final String childrenId;
    private int count;
    private boolean posted;

    public BillCommentEvent(String codeGenerator, String childrenId) {
        this.codeGenerator = codeGenerator;
        this.childrenId = childrenId;
    }

    public String getCodeGenerator() {
        return codeGenerator;
    }

    public String getChildrenId() {
        return childrenId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Whether the user has just posted a comment. */
    public boolean isPosted() {
        return posted;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }
}
