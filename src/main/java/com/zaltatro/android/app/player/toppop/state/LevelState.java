/*
 * Wraps one integer level and reports whether it differs from 1; for example, LevelState(3) counts
 * as changed and LevelState(1) does not.
 */
package com.zaltatro.android.app.player.toppop.state;

public class LevelState {
    // 1 is the default level
    private int level;

    public LevelState() {
        this.level = 1;
    }

    public LevelState(int level) {
        this.level = 1;
        this.level = level;
    }

    public boolean isLevelChanged() {
        return this.level != 1;
    }
}
