package com.zaltatro.android.app.common.comment.entity;

import java.util.HashMap;
import java.util.List;

/** The comment counts of a batch of songs, looked up by song hash (case ignored). */
public class CommentCountSet {
    private final HashMap<String, Integer> counts = new HashMap<>();

    /** From the entities (hash and count) that the count service answered; null gives no counts. */
    public CommentCountSet(List<CommentEntity> entities) {
        if (entities == null) {
            return;
        }
        for (CommentEntity entity : entities) {
            if (entity != null && entity.hash != null) {
                counts.put(entity.hash.toLowerCase(), (int) entity.count);
            }
        }
    }

    /** The count of the song with this hash; 0 when the service gave none. */
    public int get(String hash) {
        if (hash == null) {
            return 0;
        }
        Integer count = counts.get(hash.toLowerCase());
        return count == null ? 0 : count;
    }
}
