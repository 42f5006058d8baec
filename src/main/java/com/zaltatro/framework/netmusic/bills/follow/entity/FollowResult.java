package com.zaltatro.framework.netmusic.bills.follow.entity;

import com.zaltatro.common.userCenter.FollowResult2;

/**
 * The answer to following or unfollowing an author from the player page: the server's result code
 * (1 is success) and the author the request was about.
 */
public class FollowResult {
    private final int result;
    private final int authorId;

    public FollowResult(int result, int authorId) {
        this.result = result;
        this.authorId = authorId;
    }

    /** The result of a follow request about the author; a missing answer counts as failed (0). */
    public static FollowResult of(FollowResult2 answer, int authorId) {
        return new FollowResult(answer == null ? 0 : answer.getResultCode(), authorId);
    }

    public int getResult() {
        return result;
    }

    public int getAuthorId() {
        return authorId;
    }
}
