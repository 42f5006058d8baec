package com.zaltatro.android.share.countersign.entity;

/**
 * The cloud playlist a share code is asked for: its cloud list id, its global collection id, its
 * list type (the list's source), and its owner's name and user id.
 */
public class CountersignParams {
    private final long cloudListId;
    private final String globalId;
    private final int listType;
    private final String userName;
    private final long userId;

    public CountersignParams(long cloudListId, String globalId, int listType, String userName, long userId) {
        this.cloudListId = cloudListId;
        this.globalId = globalId;
        this.listType = listType;
        this.userName = userName;
        this.userId = userId;
    }

    public long getCloudListId() {
        return cloudListId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public int getListType() {
        return listType;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }
}
