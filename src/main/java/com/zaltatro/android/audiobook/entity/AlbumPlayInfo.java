package com.zaltatro.android.audiobook.entity;

import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.PurchaseDetail;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 专辑播放信息
 * 播放数据信息
 *
 */
public class AlbumPlayInfo extends PurchaseDetail {

    public int id;
    public String extra;
    /**
     * Zero means free; isFree tests for exactly that value.
     */
    private int status;//专辑状态，0免费
    private long lastUpdateTime = 0;
    private int playMode = 0;
    private int payType;

    private String albumTitle;
    private String sourceId;
    private String albumCover;
    private List<KGLongAudio> listenList;

    private int progress = 0;
    private int sortIndex = 0;

    private boolean purchased;
    /**
     * Final-in-practice set filled by setAllowedIds. It is never replaced, so it is never null
     * here.
     */
    private Set<Long> allowedIds = new HashSet<>();//可听ID集合
    private boolean allAllowed = false;//全部允许听

    public ProgramAlbumFeeModel feeModel;


    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /** The album's source id, the hash that the pages hand on. */
    public String getEncodedSourceId() {
        return sourceId;
    }

    public void setEncodedSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /** The title that the page which opened the album gave it; empty when none. */
    public String sourceName;

    /** How many comments the album has. */
    public long commentCount;

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * 是否支持VIP
     */
    public boolean isVipSupported() {
        // Without a fee model or its data, VIP is reported as unsupported.
        if (feeModel != null && feeModel.getData() != null) {
            return feeModel.isSupportVip();
        }
        return false;
    }

    /**
     * 设置可听ID集合
     */
    public void setAllowedIds(Set<Long> allowedIds) {
        // Copies into the existing set rather than keeping the caller's reference. A null or empty
        // argument leaves the set empty.
        this.allowedIds.clear();
        if (CollectionUtils.isNotEmpty(allowedIds)) {
            this.allowedIds.addAll(allowedIds);
        }
    }

    /**
     * 是否全部可听
     *
     * @param allowed
     */
    public void setAllAllowed(boolean allowed) {
        this.allAllowed = allowed;
    }

    /**
     * 是否在可听列表
     */
    public boolean isTrackAllowed(long audioId) {
        // allAllowed overrides the id set. A track passes even if its id was never added.
        if (allAllowed) {
            return true;
        }
        return allowedIds != null && allowedIds.contains(audioId);
    }


    public void setListenList(List<KGLongAudio> listenlist) {
        this.listenList = listenlist;
    }

    public List<KGLongAudio> getListenList() {
        return listenList;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String title) {
        this.albumTitle = title;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }


    public int getStatus() {
        return status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public boolean isFree() {
        return status == 0;
    }

    public boolean isValid() {
        return true;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public int getBookState() {
        // The book state is stored in downloadState, so the two are the same value.
        return downloadState;
    }

    @Override
    public void setBookState(int bookState) {
        this.downloadState = bookState;
    }

    private int subscribeCount = 0;
    private int downloadState = 0;

    public AlbumPlayInfo() {
        super();
    }

    /**
     * -1 means no page has been assigned yet.
     */
    public int pageIndex = -1;
    public int pageSize = -1;

    public boolean playing = false;

    public boolean downloaded = false;

    public boolean favorite = false;

    public boolean locked = false;

    public boolean trial = false;

    public boolean charged = false;

    public int playCount = 0;

    public boolean newFlag = false;

    public long lastPlayTime = 0;


    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    /** The id of the album's first author (0 when none is known). */
    private long authorId;
    /** The album's play count as the server words it (e.g. "12.3万"). */
    private String playTimes;
    /** When the album was published, as the server gives it. */
    private String publishDate;
    /** The album's corner-mark flags (VIP, new, ...). */
    private int specialTag;
    /** 1 when the listener has paid for the album, from its fee information. */
    private int isPay;
    /** The kind of program the album is, as the subscribe calls take it. */
    private int programType;
    /** The album's short mark text shown with its name, or null. */
    private CharSequence albumChar;

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public int getSpecialTag() {
        return specialTag;
    }

    public void setSpecialTag(int specialTag) {
        this.specialTag = specialTag;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public CharSequence getAlbumChar() {
        return albumChar;
    }

    public void setAlbumChar(CharSequence albumChar) {
        this.albumChar = albumChar;
    }

    /** The album's category tag (see TagIdChecker), or null when not known. */
    private String tagId;
    /** The chapter order the server set for the album (0 oldest first, 1 newest first), -1 for none. */
    private int chargedOrder = -1;
    /** What the album's price buys (from its fee information). */
    private int payResType;
    /** The hash the album's purchase goes by (from its fee information). */
    private String payHash;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /** The chapter order the server set for the album, -1 when it set none. */
    public int getCharged() {
        return chargedOrder;
    }

    public void setCharged(int order) {
        this.chargedOrder = order;
    }

    public int getPayResType() {
        return payResType;
    }

    public void setPayResType(int payResType) {
        this.payResType = payResType;
    }

    public String getPayHash() {
        return payHash;
    }

    public void setPayHash(String payHash) {
        this.payHash = payHash;
    }
}
