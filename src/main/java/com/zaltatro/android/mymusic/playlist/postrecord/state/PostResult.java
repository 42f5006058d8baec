/*
 * Wraps a post result entity with a flag array, an optional reference that has a timestamp and a
 * label, and a retry count starting at zero. The reference and retry-count setters return this, so
 * they can be chained after construction. The no-argument constructor leaves result and flags
 * null.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.state;

import com.zaltatro.android.musiczone.entity.PlaylistPostResultEntity;

public class PostResult {
    private PlaylistPostResultEntity result;
    /**
     * The getter returns this same array instance, so changes made through it are shared.
     */
    private boolean[] flags;
    private Reference reference;
    private int retryCount = 0;

    public PostResult() {
    }

    public PostResult(PlaylistPostResultEntity result, boolean[] flags) {
        this.result = result;
        this.flags = flags;
    }

    public PlaylistPostResultEntity getResult() {
        return result;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public PostResult setReference(Reference reference) {
        this.reference = reference;
        return this;
    }

    public Reference getReference() {
        return reference;
    }

    public PostResult setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static class Reference {
        public long timestamp;
        public String label;

        public Reference(long timestamp, String label) {
            this.timestamp = timestamp;
            this.label = label;
        }
    }
}
