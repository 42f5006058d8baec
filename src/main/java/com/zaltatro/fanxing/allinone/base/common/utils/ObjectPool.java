/*
 * Bounded pool that hands out stored objects last-in first-out and asks the factory for a new one
 * when empty; released objects are kept only while room remains.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {

    private final List<T> pool;
    private final Factory<T> factory;
    private final int maxSize;

    public ObjectPool(Factory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        pool = new ArrayList<>(maxSize);
    }

    public T acquire() {
        // Removing from the end of the list avoids shifting the list.
        return pool.isEmpty() ? factory.create() :
                pool.remove(pool.size() - 1);
    }


    public void release(T obj) {
        // Null, a full pool, or an object already stored (by equals) is dropped, so the pool never
        // holds duplicates or more than maxSize entries.
        if (obj != null && pool != null && pool.size() < maxSize && !pool.contains(obj)) {
            pool.add(obj);
        }
    }

    public interface Factory<T> {
        T create();
    }

}
