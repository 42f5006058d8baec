package com.zaltatro.android.mv.social;

/**
 * The like state of the MV on the page: whether it is liked and its like count, as the like button
 * and MvFavoriteEvent keep them.
 */
public class MvLikeHelper {
    private boolean liked;
    private long likeCount;

    public MvLikeHelper(boolean liked, long likeCount) {
        this.liked = liked;
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    /** Likes or unlikes, and moves the count with it. */
    public void toggleLike() {
        liked = !liked;
        likeCount = Math.max(0L, likeCount + (liked ? 1 : -1));
    }

    /** {liked ? 1 : 0, like count}, the pair MvFavoriteEvent carries. */
    public long[] getLikeState() {
        return new long[]{liked ? 1 : 0, likeCount};
    }
}
