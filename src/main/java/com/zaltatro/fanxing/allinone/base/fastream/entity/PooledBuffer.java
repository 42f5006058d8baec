/*
 * Int-array holder with slot, version, state and link fields, reused through an optional shared
 * pool; until initPool runs, obtain allocates and recycle drops the object.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

import com.zaltatro.fanxing.allinone.base.common.utils.ObjectPool;

public class PooledBuffer {
    private static ObjectPool<PooledBuffer> pool;

    public int[] data;
    public int slot;
    public int version;
    public int state;
    public int refCount;
    public int nextIndex = -1;
    public int prevIndex = -1;
    public long createTime;

    /**
     * True after more than 60 s since createTime, which obtain never sets.
     */
    public boolean isStale() {
        return System.currentTimeMillis() - createTime > 60 * 1000L;
    }

    public static void initPool(int size) {
        pool = new ObjectPool<PooledBuffer>(new ObjectPool.Factory<PooledBuffer>() {
            @Override
            public PooledBuffer create() {
                return new PooledBuffer();
            }
        }, size);
    }

    public static PooledBuffer obtain() {
        if (pool != null) {
            return pool.acquire();
        }
        return new PooledBuffer();
    }

    /**
     * Only data is cleared, so other fields may carry over to the next obtain.
     */
    public static void recycle(PooledBuffer pooledBuffer) {
        if (pool != null) {
            pooledBuffer.data = null;
            pool.release(pooledBuffer);
        }
    }
}
