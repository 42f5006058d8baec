package com.zaltatro.android.app.fanxing.live;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The followed stars (by kugou id) who went live since the user last looked at the follow list.
 * The main page adds them as it learns of them (pending); when the follow list refreshes, the
 * pending ones become the started ones, which the list marks "new live" and names in its "just
 * started" tip until the page is left (pause) or closed (clear).
 */
public final class RoomStats {

    /** Stars that went live and that the follow list has not shown yet. */
    private static final Set<Long> pendingUsers = new HashSet<>();

    /** Stars that went live and that the follow list shows as just started. */
    public static final Set<Long> startedUsers = new HashSet<>();

    private RoomStats() {
    }

    /** A followed star went live. */
    public static synchronized void add(long kugouId) {
        if (kugouId > 0) {
            pendingUsers.add(kugouId);
        }
    }

    /** Followed stars that went live; null entries are skipped. */
    public static synchronized void add(List<Long> kugouIds) {
        if (kugouIds == null) {
            return;
        }
        for (Long id : kugouIds) {
            if (id != null) {
                add(id.longValue());
            }
        }
    }

    /** Whether the star is known to have gone live (shown yet or not). */
    public static synchronized boolean contains(long kugouId) {
        return pendingUsers.contains(kugouId) || startedUsers.contains(kugouId);
    }

    /** The star went offline again. */
    public static synchronized void remove(long kugouId) {
        pendingUsers.remove(kugouId);
        startedUsers.remove(kugouId);
    }

    /** The follow list refreshes: the stars that went live since are now shown as started. */
    public static synchronized void refresh() {
        startedUsers.addAll(pendingUsers);
        pendingUsers.clear();
    }

    /** Whether the follow list names the star among those who just started. */
    public static synchronized boolean isJustStarted(long kugouId) {
        return startedUsers.contains(kugouId);
    }

    /** Whether the follow list marks the star's room as a new live. */
    public static synchronized boolean isNewLive(long kugouId) {
        return startedUsers.contains(kugouId);
    }

    /** The follow list was left: the stars it showed are no longer new. */
    public static synchronized void pause() {
        startedUsers.clear();
    }

    /** The follow list closed: nothing is remembered. */
    public static synchronized void clear() {
        pendingUsers.clear();
        startedUsers.clear();
    }

    /** A copy of the stars shown as just started. */
    public static synchronized Collection<Long> getStartedUsers() {
        return new HashSet<>(startedUsers);
    }
}
