/*
 * Holds a user's profile as a profile page shows it and passes it between components as a
 * Parcelable. Many JSON keys of the user pages are stored in fields under other names, so the
 * region getters such as getPicUrl, getRelation or getLikeCount read the same fields as the plain
 * accessors, and a setter of either kind changes both views. Only twelve of this class's fields
 * cross the Parcel, followed by whatever write2Parcel adds; every other field comes back with its
 * declared default after a round trip.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;

import java.util.ArrayList;

public class GuestUserInfoEntity extends SvipExtInfo implements Parcelable {
    private String intro;
    private String nickName;
    /**
     * Also read by getStatus, so setAge sets the answer status as well.
     */
    private int age;
    private int ageGroup;
    private String birthday;
    private String alias;
    private int gender;
    private String location;
    private String accountName;
    private String userId;
    private String signature;
    private String homepage;
    private int fansCount;
    private int attentionCount;
    private int followCount;
    private int used;
    private int vipFlag;
    private int relationType;
    private long createTime;
    private int songCount;
    private int giftCount;
    private int listenCount;
    /**
     * Starts at -1 instead of 0 so isBlankProfile can tell a relation status that was never set;
     * it is one of the parcelled ints, so the -1 survives a round trip.
     */
    private int relationStatus = -1;
    /**
     * greeting, remarkName and description start as empty strings, so their getters return
     * non-null until a null is set.
     */
    private String greeting = "";
    private String bgImage;
    private String coverUrl;
    private String remarkName = "";
    private String description = "";
    private int commentCount;
    private String phone;
    private String email;
    private long lastVisitTime;
    private int sourceType;

    /**
     * These four strings also carry the karaoke and live-show names and avatars through the
     * getSing and getSee accessors, and all four are parcelled.
     */
    private String registerSource;
    private String channel;
    private String deviceId;
    private String clientVersion;

    private int starLevel;
    private int medalLevel;
    private int reportCount;
    private int blackFlag;
    private int verifyLevel;

    /**
     * These three flags start at 1, so a fresh or unparcelled object reports isOnline,
     * isContentVisible and isLikeEnabled as true and getVisibleFlag as 1 until a setter changes
     * them.
     */
    private int onlineFlag = 1;
    private int privacyFlag = 1;
    private int visibleFlag = 1;
    private int knockTimes;
    private int knockCount;
    private int praiseCount;
    private int photoCount;
    private int hotCount;
    private int verifiedFlag;
    private int followedFlag;
    private int userFlag;
    private String token;
    private String sessionId;
    private int onlineStatus;
    private String detailLink;
    private long registerTime;
    private String lastLoginIp;
    private String extraInfo;
    private String tagText;
    private int shareFlag;
    private int level;
    private String title;
    private int visitCount;
    private long updateTime;
    private int vipLevel;
    private String avatarUrl;
    private int rank;
    private int blockStatus;
    private int friendStatus2;
    private int rankLevel;
    /**
     * Not written to the Parcel, so the receiving side gets null here whatever was set.
     */
    private ArrayList<GuestUserInfoKnockEntity> knockList;
    private int pageIndex;
    /** The avatar under review (see setAvatarId); neither field is written to the Parcel. */
    private String avatarId = "";
    private int avatarAuditStatus;
    /** The user's karaoke status, as the profile gives it. */
    private int ksStatus;
    /** The time stamp of the user's latest news. */
    private long stamp;
    /** 1 when friend suggestions may show on the user's page. */
    private int recFriendSwitch;

    public int getKsStatus() {
        return ksStatus;
    }

    public long getStamp() {
        return stamp;
    }

    public int getRecFriendSwitch() {
        return recFriendSwitch;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public ArrayList<GuestUserInfoKnockEntity> getKnockList() {
        return knockList;
    }

    public void setKnockList(ArrayList<GuestUserInfoKnockEntity> knockList) {
        // Stores the caller's list itself, so later changes to that list show through
        // getKnockList.
        this.knockList = knockList;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    /**
     * Returns this so calls can be chained; vipFlag also answers isVip and isPartnerMusician and
     * is parcelled.
     */
    public GuestUserInfoEntity setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
        return this;
    }

    public int getFriendStatus() {
        // friendStatus2 also backs isFriend and isSettledArtist, so all three agree, and it
        // crosses the Parcel.
        return friendStatus2;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus2 = friendStatus;
    }

    public int getBlackFlag() {
        return blackFlag;
    }

    public void setBlackFlag(int blackFlag) {
        this.blackFlag = blackFlag;
    }

    public boolean hasKnock() {
        // knockCount has only this test and its setter; knockTimes is a separate field with its
        // own accessors.
        return knockCount > 0;
    }

    public void setKnockCount(int knockCount) {
        this.knockCount = knockCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getShareFlag() {
        return this.shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPrivacyFlag(int privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    public void setVisibleFlag(int visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public int getVisibleFlag() {
        return visibleFlag;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
    }

    public boolean isOnline() {
        // Only 1 counts as online; 0, 2 or any other value set through setOnlineFlag counts as
        // offline.
        return onlineFlag == 1;
    }

    public int getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(int onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getFansCount() {
        return fansCount;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    /** The count a count holder keeps as used, saved beside the fans and follow counts. */
    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRegisterSource() {
        return registerSource;
    }

    public void setRegisterSource(String registerSource) {
        this.registerSource = registerSource;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(int flag) {
        this.userFlag = flag;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    /** The user's star VIP type ([star_vip_type]), 0 for none. */
    private int starVipType;

    public int getStarVipType() {
        return starVipType;
    }

    public void setStarVipType(int starVipType) {
        this.starVipType = starVipType;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVerifiedFlag() {
        return verifiedFlag;
    }

    public void setVerifiedFlag(int verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }

    public int getFollowedFlag() {
        return followedFlag;
    }

    public void setFollowedFlag(int followedFlag) {
        this.followedFlag = followedFlag;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isBlankProfile() {
        // True only when all four hold: e.g. homepage null, gender 0, cover URL empty and
        // relationStatus still -1 give true, while a relationStatus set to 0 alone makes it false.
        return TextUtils.isEmpty(getHomepage()) && getGender() <= 0
                && TextUtils.isEmpty(getCoverUrl()) && getRelationStatus() == -1;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setBlockStatus(int blockStatus) {
        this.blockStatus = blockStatus;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public boolean isVerified() {
        // Only the value 1 counts; isSingerVerified gives the same answer.
        return verifiedFlag == 1;
    }

    public boolean isFriend() {
        return friendStatus2 == 1;
    }

    public boolean isVip() {
        return vipFlag == 1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getKnockTimes() {
        return knockTimes;
    }

    public void setKnockTimes(int knockTimes) {
        this.knockTimes = knockTimes;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    //region The page's fields under the names the user pages use (the JSON key in brackets)

    /** 1 when the answer was read ([status] of the answer, kept in age). */
    public int getStatus() {
        // Reads the age field, so the status and the age overwrite each other.
        return getAge();
    }

    /** How the viewer and this user relate ([relation], kept in ageGroup): 1 and 3 followed. */
    public int getRelation() {
        // ageGroup is shared by getAgeGroup, getRelation and getFollowStatus, so setAgeGroup and
        // setRelation overwrite each other; e.g. setRelation(3) makes getAgeGroup return 3.
        return ageGroup;
    }

    public void setRelation(int relation) {
        this.ageGroup = relation;
    }

    /** The viewer's follow state toward this user; the same [relation] value. */
    public int getFollowStatus() {
        return ageGroup;
    }

    /** How many friends the user has ([friends], kept in reportCount). */
    public int getFriendCount() {
        // reportCount is shared with getReportCount and setReportCount; it is not parcelled, so
        // the friend count reads 0 after a round trip.
        return reportCount;
    }

    public void setFriendCount(int friendCount) {
        this.reportCount = friendCount;
    }

    /** [biz_status], kept in sourceType. */
    public int getBizStatus() {
        // sourceType is shared with getSourceType and setSourceType.
        return sourceType;
    }

    /** The user's avatar ([pic], kept in accountName). */
    public String getPicUrl() {
        // accountName doubles as the avatar URL, so getAccountName returns the same string; it is
        // the second string written to the Parcel.
        return accountName;
    }

    public void setPicUrl(String picUrl) {
        this.accountName = picUrl;
    }

    /** The karaoke name and avatar ([k_nickname], [k_pic]). */
    public String getSingNickName() {
        return registerSource;
    }

    public void setSingNickName(String singNickName) {
        this.registerSource = singNickName;
    }

    public String getSingPicUrl() {
        return channel;
    }

    public void setSingPicUrl(String singPicUrl) {
        this.channel = singPicUrl;
    }

    /** The live-show name and avatar ([fx_nickname], [fx_pic]). */
    public String getSeeNickName() {
        return deviceId;
    }

    public void setSeeNickName(String seeNickName) {
        this.deviceId = seeNickName;
    }

    public String getSeePicUrl() {
        return clientVersion;
    }

    public void setSeePicUrl(String seePicUrl) {
        this.clientVersion = seePicUrl;
    }

    /** Whether the page's content may be shown ([visible] == 1, the same test as isOnline). */
    public boolean isContentVisible() {
        // onlineFlag is read here, so setOnlineFlag(0) also hides the content and disables the
        // likes.
        return isOnline();
    }

    /** Whether others may see the follow list ([follow_visible], kept in visibleFlag): 0 hidden. */
    public int getListPermission() {
        // visibleFlag starts at 1, so the list counts as open until something sets 0; it is not
        // parcelled.
        return visibleFlag;
    }

    /** [student_status], kept in level. */
    public int getStudentStatus() {
        // Shares level with getLevel and setLevel.
        return level;
    }

    /** [user_type], kept in blockStatus (-1 when absent). */
    public int getUserType() {
        // Shares blockStatus with setBlockStatus; the field's own declared default is 0.
        return blockStatus;
    }

    /** [vip_type], kept in onlineStatus. */
    public int getVipType() {
        // Shares onlineStatus with getOnlineStatus and setOnlineStatus, which is a field apart
        // from onlineFlag and isOnline.
        return onlineStatus;
    }

    /** A partner musician of the music group ([tme_star_status] 1, kept in vipFlag). */
    public boolean isPartnerMusician() {
        return vipFlag == 1;
    }

    /** A musician of the app's own platform ([is_star] 1, kept in blackFlag). */
    public boolean isPlatformMusician() {
        // blackFlag is shared with getBlackFlag and isMusician; unlike vipFlag it is not
        // parcelled, so this reads false after a round trip.
        return blackFlag == 1;
    }

    /** A settled artist ([actor_status] 1, kept in friendStatus2). */
    public boolean isSettledArtist() {
        // isFriend reads the same field, so a friend status of 1 also reports a settled artist.
        return friendStatus2 == 1;
    }

    /** The user is a musician of the platform, as isPlatformMusician. */
    public boolean isMusician() {
        return isPlatformMusician();
    }

    /** 1 while the user is live on the live-show service ([live_status]); not parcelled. */
    private int liveStatus;

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /** The identity tag text ([auth_info], kept in lastLoginIp), e.g. "歌单达人（a、b）". */
    public String getTagInfo() {
        // lastLoginIp holds the tag text and is one of the parcelled strings, so the tag survives
        // a round trip.
        return getLastLoginIp();
    }

    /** The singer's account is verified ([star_status] 1), as isVerified. */
    public boolean isSingerVerified() {
        return isVerified();
    }

    /** How the user's face was authenticated ([face_auth], kept in starLevel). */
    public int getFaceAuthType() {
        // starLevel is not among the fields this class parcels.
        return getStarLevel();
    }

    /** 1 while the user's new avatar is under review ([avatar_review], kept in medalLevel). */
    public int getAvatarAuditing() {
        return getMedalLevel();
    }

    public void setAvatarAuditing(int auditing) {
        // Writes medalLevel, so setMedalLevel and setAvatarAuditing overwrite each other.
        setMedalLevel(auditing);
    }

    /** The avatar under review and its review state, as the avatar check reported them. */
    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getAvatarAuditStatus() {
        return avatarAuditStatus;
    }

    public void setAvatarAuditStatus(int avatarAuditStatus) {
        this.avatarAuditStatus = avatarAuditStatus;
    }

    /** The version of the listening ranking ([top_version], kept in photoCount). */
    public int getRankVersion() {
        // photoCount is shared with getPhotoCount and setPhotoCount, the only way to set this
        // version.
        return photoCount;
    }

    //endregion

    //region The user's likes, under the names the guest page uses

    /** Whether the viewer has liked this user (user_is_like, kept in vipLevel): 1 liked, 0 not. */
    public int getLikeStatus() {
        // vipLevel is shared with getVipLevel and setVipLevel, so the like status and the VIP
        // level overwrite each other.
        return vipLevel;
    }

    public void setLikeStatus(int likeStatus) {
        this.vipLevel = likeStatus;
    }

    /** How many likes this user has (user_like, kept in updateTime). */
    public long getLikeCount() {
        // updateTime is shared with getUpdateTime and setUpdateTime, so setting a like count
        // changes the update time too; the long field holds counts beyond int range.
        return updateTime;
    }

    public void setLikeCount(long likeCount) {
        this.updateTime = likeCount;
    }

    /** The id a like of this user is sent with (user_likeid, kept in birthday). */
    public String getLikeId() {
        // birthday is shared with getBirthday and setBirthday, the only way to set the like id.
        return birthday;
    }

    /** Whether the user's avatar page carries like data (a like id) to hand on with it. */
    public boolean hasPendantInfo() {
        // True for any non-empty like id; null and "" both give false.
        return !TextUtils.isEmpty(getLikeId());
    }

    /** Likes show only while the page is visible (visible == 1), the same test as isOnline. */
    public boolean isLikeEnabled() {
        return isOnline();
    }

    //endregion

    public int getDefaultStyle() {
        // Always 1; no field or argument changes it.
        return 1;
    }

    //region Parcelable

    public static final Creator<GuestUserInfoEntity> CREATOR = new Creator<GuestUserInfoEntity>() {
        // Builds the entity through the protected Parcel constructor; newArray returns an array of
        // nulls of the given size.
        public GuestUserInfoEntity createFromParcel(Parcel source) {
            return new GuestUserInfoEntity(source);
        }

        public GuestUserInfoEntity[] newArray(int size) {
            return new GuestUserInfoEntity[size];
        }
    };

    /**
     * Leaves every field at its declared default, as the Parcel constructor does for the fields it
     * does not read.
     */
    public GuestUserInfoEntity() {

    }

    protected GuestUserInfoEntity(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: six strings, four ints, a string and an
        // int; adding a field to one side alone shifts every later read.
        userId = parcel.readString();
        accountName = parcel.readString();

        registerSource = parcel.readString();
        channel = parcel.readString();
        deviceId = parcel.readString();
        clientVersion = parcel.readString();

        // relationStatus comes back as sent, so an unset -1 stays -1 and isBlankProfile still
        // works on the receiving side.
        relationStatus = parcel.readInt();
        vipFlag = parcel.readInt();
        verifiedFlag = parcel.readInt();
        friendStatus2 = parcel.readInt();

        lastLoginIp = parcel.readString();

        shareFlag = parcel.readInt();

        // Called last with this object as target, at the same position as write2Parcel at the end
        // of writeToParcel.
        createFParcel(this, parcel);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; only these twelve values and then
        // write2Parcel are written, so fields such as nickName, fansCount and knockList are lost
        // on the way.
        dest.writeString(userId);
        dest.writeString(accountName);

        dest.writeString(registerSource);
        dest.writeString(channel);
        dest.writeString(deviceId);
        dest.writeString(clientVersion);

        dest.writeInt(relationStatus);
        dest.writeInt(vipFlag);
        dest.writeInt(verifiedFlag);
        dest.writeInt(friendStatus2);

        dest.writeString(lastLoginIp);

        dest.writeInt(shareFlag);
        write2Parcel(dest);
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public void setMedalLevel(int medalLevel) {
        this.medalLevel = medalLevel;
    }

    public boolean hasVerifyLevel() {
        // Any value of 1 or more counts; 0 and negatives give false, and verifyLevel has only this
        // test and its setter.
        return verifyLevel >= 1;
    }

    public void setVerifyLevel(int verifyLevel) {
        this.verifyLevel = verifyLevel;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
    //endregion
    /** The singer-claim state the singer page's menu reads: the account's verify status (0 none). */
    private int verifyStatus;
    /** 1 when the account may claim a singer page. */
    private int claimable;
    /** 1 when the account is a musician whose profile may be edited. */
    private int musicianFlag;

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public int getClaimable() {
        return claimable;
    }

    public void setClaimable(int claimable) {
        this.claimable = claimable;
    }

    public int getMusicianFlag() {
        return musicianFlag;
    }

    public void setMusicianFlag(int musicianFlag) {
        this.musicianFlag = musicianFlag;
    }
}
