package com.zaltatro.android.resumeplaylist.entity;

/**
 * One recoverable (deleted) playlist as the server lists it: when and how it was deleted, its
 * list id and version, who created it, its name, song count and cover.
 */
public class ResumePlaylist {

    private long updateTime;
    private int lastDeleteType;
    private int type;
    private int listVersion;
    private int listId;
    private int source;
    private long listCreateUserId;
    private int createListId;
    private int count;
    private String name;
    private String createUserName;
    private String pic;

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastDeleteType(int lastDeleteType) {
        this.lastDeleteType = lastDeleteType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setListCreateUserId(long listCreateUserId) {
        this.listCreateUserId = listCreateUserId;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
