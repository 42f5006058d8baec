package com.zaltatro.common.environment;

import android.util.SparseIntArray;

/**
 * Switches of the running app that pages set for each other: numbered flags (on or off), and the
 * value of a kind (such as PLAYER_FLAG, which the player page clears when it closes).
 */
public final class EnvironmentFlags {
    /** The kind that the player page sets. */
    public static final int PLAYER_FLAG = 1;

    private static final EnvironmentFlags INSTANCE = new EnvironmentFlags();
    private static final SparseIntArray VALUES = new SparseIntArray();
    private final SparseIntArray flags = new SparseIntArray();

    private EnvironmentFlags() {
    }

    public static EnvironmentFlags getInstance() {
        return INSTANCE;
    }

    public synchronized void setFlag(int flag, boolean on) {
        flags.put(flag, on ? 1 : 0);
    }

    public synchronized boolean getFlag(int flag) {
        return flags.get(flag, 0) == 1;
    }

    /** Sets the value of the kind. */
    public static void set(int value, int kind) {
        synchronized (VALUES) {
            VALUES.put(kind, value);
        }
    }

    public static int get(int kind) {
        synchronized (VALUES) {
            return VALUES.get(kind, 0);
        }
    }
}
