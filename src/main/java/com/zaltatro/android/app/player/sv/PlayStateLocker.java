/*
 * Lazily created singleton that turns off auto play and keeps it from coming back. acquireLock
 * disables it, marks the lock and registers a play-state broadcast receiver once. The first
 * broadcast that arrives while nothing plays and the lock is held disables auto play again and
 * clears the lock. releaseLock unregisters the receiver.
 */
package com.zaltatro.android.app.player.sv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayStateLocker {
    /**
     * volatile so the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private static volatile PlayStateLocker instance;
    private BroadcastReceiver receiver = null;
    /**
     * new String gives a distinct object, so this monitor is not shared with any other use of the
     * interned literal.
     */
    private String lockName = new String("locker");
    /**
     * Read and written only while lockName is held, by acquireLock and by the receiver.
     */
    private boolean isLocked = false;

    public static PlayStateLocker getInstance() {
        if (instance == null) {
            synchronized (PlayStateLocker.class) {
                if (instance == null) {
                    instance = new PlayStateLocker();
                }
            }
        }
        return instance;
    }

    private PlayStateLocker() {
    }

    public void acquireLock() {
        synchronized (this.lockName) {
            // The receiver is created and registered at most once; later acquires only disable
            // auto play again and set the lock.
            if (this.receiver == null) {
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Takes the same monitor as acquireLock and releaseLock, so a broadcast
                        // cannot interleave with a registration or an unregistration.
                        synchronized (PlayStateLocker.this.lockName) {
                            if (!PlaybackServiceUtil.isPlaying() && PlayStateLocker.this.isLocked) {
                                PlaybackServiceUtil.setAutoPlayEnabled(false);
                                PlayStateLocker.this.isLocked = false;
                            }
                        }
                    }
                };
                BroadcastHelper.registerReceiver(this.receiver, new IntentFilter("com.zaltatro.android.music.playstatechanged"));
            }
            PlaybackServiceUtil.setAutoPlayEnabled(false);
            this.isLocked = true;
        }
    }

    public void releaseLock() {
        synchronized (this.lockName) {
            if (this.receiver != null) {
                BroadcastHelper.unregisterReceiver(this.receiver);
                // Clearing the field lets the next acquireLock register a fresh receiver.
                this.receiver = null;
            }
        }
    }
}
