/*
 * Keeps one lazily created, process-wide set of cloud ids that containsId checks. The instance is
 * built once under double-checked locking on the volatile field.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import java.util.HashSet;

public class CloudIdCache {
    private HashSet<Long> ids = new HashSet<Long>(0);
    private static volatile CloudIdCache instance;

    public static CloudIdCache getInstance() {
        if (instance == null) {
            synchronized (CloudIdCache.class) {
                if (instance == null) {
                    instance = new CloudIdCache();
                }
            }
        }

        return instance;
    }

    public boolean containsId(long cloudId) {
        return ids.contains(cloudId);
    }

}
