/*
 * Carries one row of a user-centre list on top of DisplayUserEntity: an item with its counters and
 * media links, plus user, badge, room, singer and VIP fields that other lists fill. Most members
 * are plain getters and setters, but a few tie fields together: setWeight also sets checked and
 * playCount, the DisplayUserEntity hooks return author, cover and thumbnail, and bindStyledText
 * stores the highlighted title. Natural ordering is by createTime, newest first. isPendingDownload
 * and isPlayable derive a row's mode from playCount, type, likeCount and state.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableString;

public class DynamicItem extends DisplayUserEntity implements Comparable {
    private int type;
    private String tag;
    private int level;
    private int weight;
    private int status;
    private String title;
    private long createTime;
    private int sourceType;
    /**
     * Starts at -1 rather than 0, so an item whose rank was never set reads -1.
     */
    private int rank = -1;
    private long ownerId;
    private String link;
    private String author;
    private int likeCount;
    private String comment;
    private int replyCount;
    private int shareCount;
    private int favoriteCount;
    private int viewCount;
    private int downloadCount;
    private boolean checked;
    private String cover;
    private String thumbnail;
    private long playCount;
    private SpannableString highlightedTitle;
    private int position;
    private Object extra;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int state = 0;
    /**
     * Starts at -1, which differs from every valid list index.
     */
    private int selectedIndex = -1;
    private int sortOrder;
    private String name;
    private int sequence;

    /**
     * Casts the argument, so comparing with anything that is not a DynamicItem throws
     * ClassCastException; sorting a list of items with Collections.sort orders it newest
     * createTime first.
     */
    @Override
    public int compareTo(Object anotherHomeItemElement) {
        return compareCreateTime((DynamicItem) anotherHomeItemElement);
    }

    public int getLevel() {
        return level;
    }

    public boolean isLevelOne() {
        return getLevel() == 1;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Treats 0 and negative positions alike as no position, so a position of 0 cannot be told
     * apart from unset.
     */
    public boolean hasPosition() {
        return position > 0;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetZ() {
        return offsetZ;
    }

    public void setOffsetZ(int offsetZ) {
        this.offsetZ = offsetZ;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    /**
     * Two status values, 1 and 3, count as active; every other value, including the default 0,
     * does not.
     */
    public boolean isStatusActive() {
        return status == 1 || status == 3;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
        // Weight drives two other fields: checked becomes weight > 0 and playCount becomes the
        // weight. A later setChecked or setPlayCount overwrites what this set, and a later
        // setWeight overwrites theirs; e.g. setWeight(5) gives checked true and playCount 5, while
        // setWeight(0) gives false and 0.
        setChecked(this.weight > 0);
        setPlayCount(this.weight);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Fills the title hook of DisplayUserEntity from author, with null mapped to "" so this hook
     * never returns null.
     */
    @Override
    public String getDefaultTitle() {
        return author == null ? "" : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Unlike getDefaultTitle, the subtitle and hint hooks pass cover and thumbnail through
     * unchanged, so they return null until set.
     */
    @Override
    public String getDefaultSubtitle() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String getDefaultHint() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public SpannableString getHighlightedTitle() {
        return highlightedTitle;
    }

    /**
     * Stores the span for getHighlightedTitle; the field holds the same SpannableString object
     * that was passed in.
     */
    @Override
    public void bindStyledText(SpannableString spanText) {
        highlightedTitle = spanText;
    }

    /**
     * Returns the sign of other minus this, so a newer other gives 1 and this sorts after it: with
     * this at 100 and other at 200 the result is 1, and equal times give 0.
     */
    public int compareCreateTime(DynamicItem other) {
        return Long.signum(other.createTime - this.createTime);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Let A be playCount > 0 or type 1, and B be likeCount 1. When A and B both hold the answer is
     * state != 1; otherwise it is just B. E.g. A and B with state 0 gives true and with state 1
     * gives false; B alone gives true; no B gives false.
     */
    public boolean isPendingDownload() {
        return (getPlayCount() > 0 || getType() == 1) && getLikeCount() == 1
                ? getState() != 1
                : getLikeCount() == 1;
    }

    /**
     * Uses the same A and B as isPendingDownload: when both hold the answer is state == 1,
     * otherwise it is A. So with A and B both set, exactly one of the two methods is true, picked
     * by state; A without B gives true here and false there.
     */
    public boolean isPlayable() {
        return (getPlayCount() > 0 || getType() == 1) && getLikeCount() == 1
                ? getState() == 1
                : (getPlayCount() > 0 || getType() == 1);
    }

    /** The remark the signed-in user gave this user, shown in place of the name; "" or null: none. */
    private String remark;
    /** The name shown when the list highlights a search (null: the default title). */
    private String alias;
    private int authType;
    private int badgeState;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The kind of authentication the user's badge shows, as the user list caches it. */
    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /** The state of the user's badge, as the user list caches it. */
    public int getBadgeState() {
        return badgeState;
    }

    public void setBadgeState(int badgeState) {
        this.badgeState = badgeState;
    }

    /** The room a live row opens (roomType 1 is a live room) and its id. */
    private int roomType;
    private String roomId;
    /** The singer of a singer row, and the id the singer page searches by. */
    private int singerId;
    private int singerSearchId;
    /** Whether the row is a recommendation rather than a followed user. */
    private boolean recommend;

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getSingerSearchId() {
        return singerSearchId;
    }

    public void setSingerSearchId(int singerSearchId) {
        this.singerSearchId = singerSearchId;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /** The user's music VIP type, year VIP type, talent type and live status, as the star VIP lookup gives them. */
    private int vipType;
    private int yearVipType;
    private int talentType;
    private int liveStatus;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getYearVipType() {
        return yearVipType;
    }

    public void setYearVipType(int yearVipType) {
        this.yearVipType = yearVipType;
    }

    public int getTalentType() {
        return talentType;
    }

    public void setTalentType(int talentType) {
        this.talentType = talentType;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /** The star's shown description of the item's owner. */
    private String starInfo;

    public String getStarInfo() {
        return starInfo;
    }

    public void setStarInfo(String starInfo) {
        this.starInfo = starInfo;
    }
}
