package com.zaltatro.framework.musicfees.feesmgr.entity;

/** Something the fee cache keeps: found by its key, tied to a song by its mix id. */
public interface MixIdentifiable {
    String getKey();

    long getMixId();
}
