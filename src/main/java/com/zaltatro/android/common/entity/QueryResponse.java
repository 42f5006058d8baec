package com.zaltatro.android.common.entity;

/**
 * The playlist (special) that a local song row was found in, as the row's extra carries it: its
 * id, its global collection id and its name (what the exposure reports name).
 */
public class QueryResponse {
    private int specialId;
    private String globalCollectionId;
    private String name;

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
