package com.zaltatro.android.ugc.enity;

import org.json.JSONObject;

/**
 * A playlist the user made and uploaded, as the UGC history lists it. Status 3 marks a list the
 * review turned down.
 */
public class UgcCollectionsEnity {
    private String name;
    private String intro;
    private int listId;
    private String coverUrl;
    private long creatorId;
    private String creatorName;
    private long songCount;
    private long createTime;
    private int status;
    private String tags;
    private String globalCollectionId;
    private long publishTime;
    private int sourceType;

    /** Reads one list of the history's answer. */
    public static UgcCollectionsEnity fromJson(JSONObject json) {
        UgcCollectionsEnity list = new UgcCollectionsEnity();
        list.name = json.optString("name");
        list.intro = json.optString("intro");
        list.listId = json.optInt("listid");
        list.coverUrl = json.optString("pic");
        list.creatorId = json.optLong("list_create_userid");
        list.creatorName = json.optString("list_create_username");
        list.songCount = json.optLong("count");
        list.createTime = json.optLong("create_time");
        list.status = json.optInt("status");
        list.tags = json.optString("tags");
        list.globalCollectionId = json.optString("global_collection_id");
        list.publishTime = json.optLong("publish_time");
        list.sourceType = json.optInt("source");
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getListId() {
        return listId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public long getSongCount() {
        return songCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getSourceType() {
        return sourceType;
    }
}
