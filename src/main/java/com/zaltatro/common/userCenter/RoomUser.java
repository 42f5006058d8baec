/*
 * Holds one user as a list row for rooms, follow lists and chats: ids, names, avatar, counts, room
 * role, chat, badge and VIP state. It supplies DisplayUserEntity's default title, subtitle and
 * hint from the user name, full pinyin and pinyin initials, and IKRoomUsers' id, name and avatar
 * from userIdNum, userName and avatarUrl. Several pairs of methods write one field: setRemark and
 * setRemarkName, setHasNewPublish and setVipFlag, setRelationType and setRelation, setStarInfo and
 * setAuthInfo. Checks such as isInvitable, isMuted and hasVipPrivilege are worked out from the
 * stored fields on each call.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableString;
import android.text.TextUtils;

import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.dto.sing.scommon.IKRoomUsers;

public class RoomUser extends DisplayUserEntity implements IKRoomUsers {
    /**
     * Bit flags; only bit 0 is read, by hasFlagOne, while hasFlags treats any positive value as
     * set.
     */
    private int flags;
    private String nickName;
    private int visibility;
    /**
     * Identity 1 marks a manager for isManager and makes isInvitable false.
     */
    private int identity;
    /**
     * The numeric user id; getUserId returns it for IKRoomUsers.
     */
    private long userIdNum;
    /**
     * Timestamp passed to DateUtils2 by getActiveTimeText; 0 or less means none.
     */
    private long lastActiveTime;
    private int level;
    private String alias;
    /**
     * Starts at -1 from the constructor, so a gender never set is told apart from 0.
     */
    private int gender;
    private int followStatus;
    private int followerCount;
    private int songCount;
    private String signature;
    private int fansCount;
    private int count;
    /**
     * Role in a room; 1 makes isInvitable false.
     */
    private int roomRole;
    private boolean online;
    /**
     * Any value above 0 makes isInvitable false.
     */
    private int listenCount;
    /**
     * Raw name: getUserName maps null or empty to "", getDefaultTitle returns it as stored, and
     * initPinyin splits it.
     */
    private String userName;
    private String avatarUrl;
    /**
     * Replaced by "#" in getSortKey when empty, so sorting always has a key.
     */
    private String sortKey;
    /**
     * Full pinyin and initials of userName, filled by initPinyin or the setters, and given out as
     * subtitle and hint.
     */
    private String pinyin;
    private String pinyinInitials;
    /**
     * Styled name handed in through bindStyledText and returned as is by getHighlightedName.
     */
    private SpannableString highlightedName;
    /**
     * Written by both setRemark and setRemarkName; getRemarkName falls back to nickName when it is
     * empty.
     */
    private String remarkName;
    /**
     * Read by isMuted, where 1 and 3 count as muted.
     */
    private int chatStatus;
    private int guardLevel;
    private int unreadCount;
    private int messageType;
    private int score;
    private int ranking;
    /**
     * -1 from the constructor until a position is set.
     */
    private int positionIndex;
    private int playCount;
    /**
     * Read by hasVipPrivilege, which needs it non-null and complete.
     */
    private UserInfo2.Relation2 vip;
    /**
     * One flag read under two names: hasNewPublish returns it and hasVipPrivilege requires it.
     */
    private boolean vipFlag;
    /** The verification line a relation row keeps beside the names (auth_info). */
    private String authInfo;
    /** The k_star flag of a followed user (1: a star, whose grade and live fields come with it). */
    private int kStar;
    private int singerSource;
    /** The extra info line a followed singer's row carries along (FollowedSingerInfo's extra). */
    private String extra;
    /** Whether the row is ticked in a multi-pick list (the friends a share goes to). */
    private boolean selected;


    /**
     * Gender and positionIndex start at -1 here instead of Java's default 0.
     */
    public RoomUser() {
        flags = 0;
        gender = -1;
        playCount = 0;
        positionIndex = -1;
    }

    public boolean hasFlagOne() {
        return (flags & 1) == 1;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlags() {
        return flags > 0;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Reduces to: bit 0 set, roomRole not 1, listenCount 0 or less and identity not 1. E.g. flags
     * 1, roomRole 0, listenCount 0, identity 0 gives true; the same user with listenCount 2 gives
     * false.
     */
    public boolean isInvitable() {
        if (!hasFlagOne()) {
            return false;
        }

        boolean judge = getListenCount() > 0 || getIdentity() == 1;
        if (judge && getRoomRole() == 1) {
            return false;
        } else if (getRoomRole() == 1) {
            return false;
        } else {
            return getListenCount() <= 0 && getIdentity() != 1;
        }
    }

    /**
     * 是否在线
     */
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    public SpannableString getHighlightedName() {
        return highlightedName;
    }

    @Override
    public void bindStyledText(SpannableString spannableString) {
        this.highlightedName = spannableString;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(int roomRole) {
        this.roomRole = roomRole;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public boolean isFollowed() {
        return this.followStatus == 1;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getUserIdNum() {
        return userIdNum;
    }

    public void setUserIdNum(long userIdNum) {
        this.userIdNum = userIdNum;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isVisible() {
        return getVisibility() == 1;
    }

    public String getRemarkName() {
        // Falls back to the nickname when no remark is set, so the result is still null when
        // neither exists.
        String remark = this.remarkName;
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return this.nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The name the signed-in user gave this person, without the nickname fallback of getRemarkName. */
    public String getRemark() {
        return remarkName;
    }

    /**
     * Writes the same field as setRemarkName.
     */
    public void setRemark(String remark) {
        this.remarkName = remark;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setKStar(int kStar) {
        this.kStar = kStar;
    }

    /**
     * Returns the value stored by setKStar.
     */
    public int getStarFlag() {
        return kStar;
    }

    public void setSingerSource(int singerSource) {
        this.singerSource = singerSource;
    }

    public int getSingerSource() {
        return singerSource;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The day of lastActiveTime (seconds or milliseconds), as "yyyy-MM-dd"; "" without one. */
    public String getActiveTimeText() {
        return lastActiveTime > 0 ? DateUtils2.formatTimestamp(String.valueOf(lastActiveTime)) : "";
    }

    /**
     * The same identity test that isInvitable applies.
     */
    public boolean isManager() {
        return identity == 1;
    }

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public String getSortKey() {
        // Stores "#" into the field when it is null or empty, so later calls return that value
        // until setSortKey changes it.
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = "#";
        }
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getDefaultTitle() {
        // Returns userName as stored, possibly null, unlike getUserName, which turns an empty name
        // into "".
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    @Override
    public String getDefaultSubtitle() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getDefaultHint() {
        return pinyinInitials;
    }

    public void setPinyinInitials(String pinyinInitials) {
        this.pinyinInitials = pinyinInitials;
    }

    public void initPinyin() {
        String[] pinyinItems;
        // Fills pinyin and initials from userName only when both are empty, taking items 0 and 1
        // of the split; once either is set the name is not split again.
        if (TextUtils
                .isEmpty(pinyinInitials) && TextUtils.isEmpty(pinyin)) {
            pinyinItems = SongNameSplitter
                    .split(userName);
            setPinyin(pinyinItems[0]);
            setPinyinInitials(pinyinItems[1]);
        }
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public boolean isMuted() {
        return this.chatStatus == 1 || this.chatStatus == 3;
    }

    public int getChatStatus() {
        return this.chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    @Override
    public long getUserId() {
        // IKRoomUsers' id comes from userIdNum; no separate field backs it.
        return this.userIdNum;
    }

    @Override
    public String getUserName() {
        // A null or empty name comes back as ""; getUserAvatar below applies the same rule to the
        // avatar.
        return TextUtils.isEmpty(this.userName) ? "" : this.userName;
    }

    @Override
    public String getUserAvatar() {
        return TextUtils.isEmpty(this.avatarUrl) ? "" : this.avatarUrl;
    }

    @Override
    public long getOriUserId() {
        // Fixed at 0; no field backs it.
        return 0;
    }


    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setVip(UserInfo2.Relation2 vip) {
        this.vip = vip;
    }

    public UserInfo2.Relation2 getVip() {
        return vip;
    }

    public boolean hasVipPrivilege() {
        // True only when the vip flag is set and getVip is non-null and complete.
        if (vipFlag && getVip() != null && getVip().isComplete()) {
            return true;
        }

        return false;
    }

    /**
     * A special talent: a user whose stored flags mark them (bit 0, kept as isInvitable reads it),
     * the only users whose latest published playlist is tracked.
     */
    public boolean isSpecialTalent() {
        // Gives the same result as isInvitable, so room role, listen count and identity matter as
        // well as bit 0.
        return isInvitable();
    }

    /** Whether the user's latest published playlist (getVip) is new to the viewer: the vip flag. */
    public boolean hasNewPublish() {
        return vipFlag;
    }

    public void setHasNewPublish(boolean hasNewPublish) {
        // Writes the vip flag, so it also switches hasVipPrivilege.
        setVipFlag(hasNewPublish);
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    private int authType;
    private int badgeState;

    /** The kind of authentication the user's badge shows. */
    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /** The state of the user's badge. */
    public int getBadgeState() {
        return badgeState;
    }

    public void setBadgeState(int badgeState) {
        this.badgeState = badgeState;
    }

    /** 1 for a star (singer or anchor) account; the follow list's tabs split on it. */
    private int userType;
    /** The rooms the user is live in, 0 for none: a live room and a karaoke room. */
    private long liveRoomId;
    private long ktvRoomId;
    /** Whether the follow list recommended the user rather than the user being followed. */
    private boolean recommended;
    /** The singer the account belongs to, for a followed singer; 0 otherwise. */
    private int singerId;
    /** The relation to the viewer (2 for a followed singer's row, -1 unknown). */
    private int relation;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(long liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public long getKtvRoomId() {
        return ktvRoomId;
    }

    public void setKtvRoomId(long ktvRoomId) {
        this.ktvRoomId = ktvRoomId;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setRelationType(int relationType) {
        // Alias for setRelation.
        setRelation(relationType);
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

    /** The star's shown description: the same as the auth info. */
    public void setStarInfo(String starInfo) {
        setAuthInfo(starInfo);
    }
}
