/*
 * Holds one cached file's key, tag, path and size. Validity and last-access time are the only
 * mutable parts; an entry starts invalid with last access 0.
 */
package com.zaltatro.datacollect.base.cache;

public class CacheEntry {
    String path;
    /**
     * Set only by the constructor and has no getter here.
     */
    long size;
    long lastAccess = 0;
    String key;
    boolean valid = false;
    String tag;

    public CacheEntry(String key, String tag, String path, long size) {
        this.key = key;
        this.path = path;
        this.size = size;
        this.tag = tag;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getTag() {
        return tag;
    }

    public String getPath() {
        return path;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public String getKey() {
        return key;
    }
}
