package com.zaltatro.framework.service.entity;

import java.io.Serializable;

/**
 * Where a song's own content starts, for the song known by key (its hash or convert key): the
 * personal FM's transition mode skips to it. The player keeps these per queue.
 */
public class MusicConInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private long startPosition;

    public MusicConInfo() {
    }

    public MusicConInfo(String key, long startPosition) {
        this.key = key;
        this.startPosition = startPosition;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The start in milliseconds from the beginning of the file. */
    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
}
