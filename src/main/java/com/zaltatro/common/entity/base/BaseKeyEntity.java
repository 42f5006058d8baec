package com.zaltatro.common.entity.base;

import java.io.Serializable;

/** An entity that one key string names, for lists and caches that tell entities apart by key. */
public class BaseKeyEntity implements Serializable {

    protected String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
