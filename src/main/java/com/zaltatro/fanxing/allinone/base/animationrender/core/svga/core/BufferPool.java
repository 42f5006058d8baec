package com.zaltatro.fanxing.allinone.base.animationrender.core.svga.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte buffers reused between the frames of an animation, so that decoding each frame does not
 * allocate a new buffer. A few released buffers are kept; obtain hands back one that is large
 * enough, or a new one.
 */
public final class BufferPool {

    private static final int MAX_POOLED = 4;

    private static final List<byte[]> pool = new ArrayList<>();

    private BufferPool() {
    }

    /** A buffer of at least size bytes, or null when size is not positive or memory runs out. */
    public static byte[] obtain(int size) {
        if (size <= 0) {
            return null;
        }
        synchronized (pool) {
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).length >= size) {
                    return pool.remove(i);
                }
            }
        }
        try {
            return new byte[size];
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void release(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (pool) {
            if (pool.size() < MAX_POOLED) {
                pool.add(buffer);
            }
        }
    }
}
