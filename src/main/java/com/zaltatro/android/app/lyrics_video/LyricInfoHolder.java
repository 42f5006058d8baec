package com.zaltatro.android.app.lyrics_video;

import android.util.Log;

import com.zaltatro.framework.lyric.LyricData;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands one lyric (LyricData) from a setting thread to reading threads. Readers wait on the lock's
 * condition until a value is set.
 */
public class LyricInfoHolder {

    private final Lock lock = new ReentrantLock();
    private final Condition lyricReady = lock.newCondition();
    private LyricData lyricInfo;

    // Blocks until the lyric info has been set.
    public LyricData getLyricInfo() {
        lock.lock();
        try {
            while (lyricInfo == null) {
                Log.d("SynchronizedLyricInfo", "getLyricInfo: start await");
                // await releases the lock while waiting, so the setter can take it.
                lyricReady.await();
            }
            Log.d("SynchronizedLyricInfo", "getLyricInfo: return " + lyricInfo);
            return lyricInfo;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // Reached only when the wait is interrupted.
        return null;
    }

    public void setLyricInfo2(LyricData lyricInfo) {
        lock.lock();
        Log.d("SynchronizedLyricInfo", "setLyricInfo() called with: lyricInfo = [" + lyricInfo + "]");
        this.lyricInfo = lyricInfo;
        try {
            // Wakes every waiting reader, not just one.
            lyricReady.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
