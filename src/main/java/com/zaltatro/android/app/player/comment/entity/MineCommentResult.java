package com.zaltatro.android.app.player.comment.entity;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;

/**
 * The answer to the "my comments" list: its status (1 when the server answered well, else 0) and,
 * with status 1, the extras: the user's comments and the page of dynamics of those they follow.
 */
public class MineCommentResult {

    /** What comes with status 1: the comments (users) and the followed users' dynamics (follows). */
    public static class MineCommentExtras {
        public CommentResult users;
        public DynamicInfoEntity follows;
    }

    private int status;
    private MineCommentExtras extras;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MineCommentExtras getData() {
        return extras;
    }

    public void setExtras(MineCommentExtras extras) {
        this.extras = extras;
    }

    /** True when the answer holds at least one comment of the user. */
    public boolean hasComments() {
        return extras != null && extras.users != null && extras.users.entities != null
                && !extras.users.entities.isEmpty();
    }

    /** True when the answer holds a non-empty page of dynamics, so its last entry gives the next cursor. */
    public boolean hasMoreData() {
        return extras != null && extras.follows != null && extras.follows.list != null
                && !extras.follows.list.isEmpty();
    }
}
