/*
 * Keeps one process-wide position value, starting at 1, which reset restores; setPosition can also
 * post a LevelState carrying the new value on the default EventBus.
 */
package com.zaltatro.android.app.player.toppop.manager;

import com.zaltatro.android.app.player.toppop.state.LevelState;

import de.greenrobot.event.EventBus;

/**
 * 记录最新的位置
 */
public class TopPopPosition {
    private static volatile TopPopPosition instance;

    private int position = 1;

    private TopPopPosition() {
    }

    public static TopPopPosition getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (TopPopPosition.class) {
                if (instance == null) {
                    instance = new TopPopPosition();
                }
            }
        }
        return instance;
    }

    public void setPosition(int position, boolean needNotify) {
        this.position = position;
        if (needNotify) {
            EventBus.getDefault().post(new LevelState(position));
        }
    }

    public void reset() {
        this.position = 1;
    }

    public int getPosition() {
        return position;
    }
}
