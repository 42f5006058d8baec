package com.zaltatro.android.share.countersign.entity;

/**
 * What a share code is asked for: the kind of item (1 for songs), where the share started, the
 * item itself (written as JSON: a list of song ids, a song ...), the key that signs the code for
 * this user, and optionally the item's id (a cloud list) and name.
 */
public class CountersignRequest {
    private final int type;
    private final int source;
    private final Object data;
    private final String signKey;
    private String key;
    private String name;

    public CountersignRequest(int type, int source, Object data, String signKey) {
        this.type = type;
        this.source = source;
        this.data = data;
        this.signKey = signKey;
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
