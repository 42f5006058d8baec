/*
 * Serializable holder for one playlist master entry, with three groups of plain fields: the entry
 * itself, the master's profile and counts, and search words with the name and tag split into head
 * and tail. Getters and setters each read or write one field with no checks, and isActive is the
 * only derived value. Several setters are second names for another setter (setPhoto, setSignature,
 * setAuthInfo, setCollectDesc, setCollectTotal, setDescription). Some getters read a field under a
 * different name, so two names can reach the same value.
 */
package com.zaltatro.android.netmusic.discovery.special.master.model;

import java.io.Serializable;

public class SpecialMasterInfo implements Serializable {
    private long timestamp;
    private int index;
    /**
     * Starts at -1, so an instance that never had setStatus called reports -1, not 0.
     */
    private int status = -1;
    private String title;
    private String author;
    private String intro;
    private String tag;
    private String summary;
    private String desc;
    private int count;
    /**
     * Also starts at -1. isActive reads this field, not status.
     */
    private int state = -1;
    private String url;
    private String cover;
    private String label;
    private String name;
    private String category;

    /**
     * True only for state 1, so a new instance with the default -1 is inactive until setState(1).
     */
    public boolean isActive() {
        return state == 1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    // ---- the playlist expert (master) behind the item, as the master lists read it

    private long userId;
    /**
     * Read back only through getNickname.
     */
    private String userName;
    /**
     * Written by setUserAvatar or setPhoto, and read by getAvatarUrl.
     */
    private String userAvatar;
    private int userType;
    /**
     * Written by setUserSignature or setSignature.
     */
    private String userSignature;
    /**
     * Written by setUserAuthInfo or setAuthInfo.
     */
    private String userAuthInfo;
    private String playCountText;
    private int collectCount;
    /**
     * Written by setCollectCountText or setCollectDesc, and read by getCollectText.
     */
    private String collectCountText;
    /**
     * Written by setCollectionTotal or setCollectTotal.
     */
    private int collectionTotal;
    private int approveStatus;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Same as setUserAvatar: whichever of the two is called last wins.
     */
    public void setPhoto(String photo) {
        setUserAvatar(photo);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    /**
     * Same as setUserSignature: whichever of the two is called last wins.
     */
    public void setSignature(String signature) {
        setUserSignature(signature);
    }

    public String getUserAuthInfo() {
        return userAuthInfo;
    }

    public void setUserAuthInfo(String userAuthInfo) {
        this.userAuthInfo = userAuthInfo;
    }

    /**
     * Same as setUserAuthInfo: whichever of the two is called last wins.
     */
    public void setAuthInfo(String authInfo) {
        setUserAuthInfo(authInfo);
    }

    /** The master's playlists' plays, as shown ("1.2万播放"). */
    public String getPlayCountText() {
        return playCountText;
    }

    public void setPlayCountText(String playCountText) {
        this.playCountText = playCountText;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    /** The collects of the master's playlists, as shown ("3000收藏"). */
    public String getCollectText() {
        return collectCountText;
    }

    public void setCollectCountText(String collectCountText) {
        this.collectCountText = collectCountText;
    }

    /**
     * Same as setCollectCountText: whichever of the two is called last wins.
     */
    public void setCollectDesc(String collectDesc) {
        setCollectCountText(collectDesc);
    }

    /** How many playlists the master made. */
    public int getCollectionTotal() {
        return collectionTotal;
    }

    public void setCollectionTotal(int collectionTotal) {
        this.collectionTotal = collectionTotal;
    }

    /**
     * Same as setCollectionTotal: whichever of the two is called last wins.
     */
    public void setCollectTotal(int collectTotal) {
        setCollectionTotal(collectTotal);
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    /** The line shown under the master's name: the description (auth info, else signature). */
    public String getDescription() {
        // Returns the desc field as is, the same value getDesc returns and setDesc and
        // setDescription write.
        return getDesc();
    }

    /**
     * Writes desc, so it replaces anything set through setDesc.
     */
    public void setDescription(String description) {
        setDesc(description);
    }

    // ---- the words a search of the masters matches, and the name and tag split around the match

    private String feelings;
    private String styles;
    /**
     * Plain holders filled only through their setters; the class does not derive them from name or
     * tag.
     */
    private String nameHead;
    private String nameTail;
    private String tagHead;
    private String tagTail;

    /** The master's labels (its label line). */
    public String getLabels() {
        // Reads the same field as getLabel.
        return label;
    }

    /** The master's tags (its tag line). */
    public String getTags() {
        // Reads the tag field written by setTag; no other getter in the class returns it.
        return tag;
    }

    public String getFeelings() {
        return feelings;
    }

    public void setFeelings(String feelings) {
        this.feelings = feelings;
    }

    public String getStyles() {
        return styles;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public String getNameHead() {
        return nameHead;
    }

    public void setNameHead(String nameHead) {
        this.nameHead = nameHead;
    }

    public String getNameTail() {
        return nameTail;
    }

    public void setNameTail(String nameTail) {
        this.nameTail = nameTail;
    }

    public String getTagHead() {
        return tagHead;
    }

    public void setTagHead(String tagHead) {
        this.tagHead = tagHead;
    }

    public String getTagTail() {
        return tagTail;
    }

    public void setTagTail(String tagTail) {
        this.tagTail = tagTail;
    }
}
