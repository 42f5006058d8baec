/*
 * Base for cloud work run as a Runnable. run() calls execute() only when the thread is not
 * interrupted and sessionId still equals the current valid user id. Unless skipNotify is set, it
 * then schedules CloudSyncDispatcher.dispatch() 10 ms later. notifyResult, which subclasses call,
 * refreshes playlists only while enabled is true.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import java.util.Timer;
import java.util.TimerTask;

import com.zaltatro.common.environment.UserPrefs;

/**
 * 说明：
 * 任务执行后10ms通知同步分发
 */
public abstract class CloudTask implements Runnable {
    /**
     * Subclasses set this, usually at construction; it stays 0 otherwise.
     */
    protected long sessionId;

    /**
     * 是否通知结果
     */
    protected boolean enabled = true;
    boolean skipNotify = false;

    public CloudTask() {
    }

    protected void notifyResult() {
        if (enabled) {
            CloudPlaylistHelper.refreshPlaylists(null, false, true);
        }
    }

    /**
     * 设置是否通知结果
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSkipNotify(boolean skipNotify) {
        this.skipNotify = skipNotify;
    }

    @Override
    public void run() {
        // Thread.interrupted() clears the interrupt flag as it reads it. If the user changed since
        // the task was made, the task neither executes nor dispatches.
        if (!Thread.interrupted() && sessionId == UserPrefs.getValidUserId()) {
            execute();
            if (!skipNotify) {
                // A new Timer is made for each run and cancelled in finally, so its thread ends
                // even when dispatch throws.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            CloudSyncDispatcher.getInstance().dispatch();
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 10);
            }
        }
    }

    public abstract void execute();
}
