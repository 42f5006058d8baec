package com.zaltatro.android.app.player.comment.event;

/**
 * A song's comment count changed in the count cache: its hash, a value that goes with it (0 from the
 * comment list) and what happened (1 a comment posted, 2 one deleted). The player's comment button
 * reads the new count from the cache. A music-circle dynamic or comment thread posts its id and its new
 * reply count instead.
 */
public class CommentCountEvent {
    private final String hash;
    private final long value;
    private final int type;

    public CommentCountEvent(String hash, long value, int type) {
        this.hash = hash;
        this.value = value;
        this.type = type;
    }

    public CommentCountEvent(String id, int count) {
        this(id, count, 0);
    }

    public String getHash() {
        return hash;
    }

    public long getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    /** The dynamic's or comment's id, under the name the music-circle screens use. */
    public String getId() {
        return hash;
    }

    public String getCommentId() {
        return hash;
    }

    public int getCount() {
        return (int) value;
    }
}
