package com.zaltatro.android.mv.event;

/**
 * Posted when the MV page learns a newer hash for the MV it plays, so that the lists holding the
 * old hash can take the new one: the old and new hash and the MV's source.
 */
public class MvHashChangedEvent {

    public final String oldHash;
    public final String newHash;
    public final String source;

    public MvHashChangedEvent(String oldHash, String newHash, String source) {
        this.oldHash = oldHash;
        this.newHash = newHash;
        this.source = source;
    }
}
