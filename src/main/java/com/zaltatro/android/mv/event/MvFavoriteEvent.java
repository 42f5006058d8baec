package com.zaltatro.android.mv.event;

/**
 * Posted when an MV is liked or unliked. The state is the pair the like buttons keep: whether it is
 * liked now (1) and its like count.
 */
public class MvFavoriteEvent {

    public final long mvId;
    private final long[] state;

    public MvFavoriteEvent(long mvId, long[] state) {
        this.mvId = mvId;
        this.state = state;
    }

    public boolean isFavorite() {
        return state != null && state.length > 0 && state[0] == 1;
    }

    /** The like count after the change. */
    public long getTimestamp() {
        return state != null && state.length > 1 ? state[1] : 0;
    }
}
