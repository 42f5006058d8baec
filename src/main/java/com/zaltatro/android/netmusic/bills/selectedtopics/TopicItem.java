/*
 * Plain data holder for one topic: TopicsParser fills it from a JSON element, and the topics
 * fragment reads it to build each row and to fill the page opened on tap.
 */
package com.zaltatro.android.netmusic.bills.selectedtopics;

/**
 * Topic Item
 */
public class TopicItem {

    // 专题id
    private int id;
    // 专题类型
    private int type;
    // 专题标题
    private String title;
    // 专题url
    private String url;
    // 专题图片
    private String imgUrl;
    // 歌单名，专辑名
    private String name;
    /**
     * Read from the optional extra object, like the fields after it; when a topic has no extra,
     * these keep their defaults of null or 0.
     */
    private String singer;
    // 歌手id
    private int singerId;
    // 歌单介绍
    private String intro;
    // 专辑发行时间
    private String publishTime;
    // 歌单用户id
    private long userId;
    // 歌单 list id
    private int listId;


    private String tag;

    /**
     * Read with optString, so a missing value does not fail the parse; it is passed on only when a
     * type 1 topic is opened.
     */
    private String globalCollectionId;

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Selects what a tap opens: 1 a playlist, 2 an album, 3 a web page, 4 an external link.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Sent as the list id when a type 1 topic opens its playlist page.
     */
    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
