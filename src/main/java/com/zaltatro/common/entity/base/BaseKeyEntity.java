package com.zaltatro.common.entity.base;

import com.zaltatro.fanxing.enterproxy.Source;

import java.io.Serializable;

/**
 * An entity that one key string names, for lists and caches that tell entities apart by key. The
 * live-room entities among them also carry the room, the song sung there and where the entry into
 * the room comes from.
 */
public class BaseKeyEntity implements Serializable {

    protected String key;

    public long roomId;

    public String songName;

    protected Source source;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Where an entry into the room comes from, or null when not set. */
    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
