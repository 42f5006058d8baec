package com.zaltatro.android.app.player.comment.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the "sync" box of the comment input was ticked, per comment answered, kept while the
 * app runs: opening the input on the same comment again ticks the box as it was left.
 */
public class SyncStateStore {
    private static final Map<String, Boolean> CHECKED = new HashMap<>();

    public boolean isSyncChecked(String commentId) {
        synchronized (CHECKED) {
            Boolean checked = CHECKED.get(commentId);
            return checked != null && checked;
        }
    }

    public void saveSyncChecked(String commentId, boolean checked) {
        synchronized (CHECKED) {
            CHECKED.put(commentId, checked);
        }
    }
}
