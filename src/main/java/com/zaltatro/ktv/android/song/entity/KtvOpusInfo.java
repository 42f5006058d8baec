package com.zaltatro.ktv.android.song.entity;

/**
 * What every kind of sung opus tells the shared screens (comments, sharing, playing): its id, hash
 * and name, and its singer's id, name and avatar.
 */
public interface KtvOpusInfo {

    long getKtvOpusId();

    long getKtvOpusAuthorId();

    String getKtvOpusName();

    String getKtvOpusAuthorName();

    String getKtvOpusHash();

    String getKtvOpusAuthorHeadUrl();
}
