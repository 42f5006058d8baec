/*
 * Holds one entry of a room list as public fields filled from response data, plus accessors and
 * predicates that classify the entry by two integer codes. liveStatus means 0 none, 1 PC, 2
 * mobile, 3 channel room, and business gives the kind of card, such as hot, follow, hour rank or
 * guided download. Several predicates combine both codes or recommendSource, and the label methods
 * switch to the introduction for channel rooms. Equality and hash code rest only on roomId, so two
 * items for the same room compare equal whatever their other fields hold.
 */
package com.zaltatro.fanxing.pro.imp.classify;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;

import java.util.List;

public class RoomItem extends BaseRoomItem {
    /**
     * These are business codes outside the small values tested below; isBussinessKong and
     * isGuideDownloadRoom compare against the same numbers as literals.
     */
    public static final int BUSSINESS_KONG = 10000;
    public static final int GUIDE_DOWNLOAD_ROOM = 10001;
    /**
     * These are liveStatus values that isOffLine, isMobile and isOnline test as literals; 3 marks
     * a channel room and has no named constant.
     */
    public static final int STATUS_LIVING_MOBILE = 2;
    public static final int STATUS_LIVING_PC = 1;
    public static final int STATUS_NONE = 0;
    public String activityPic;
    public long albumId;
    public String albumImg;
    public String animationPath;
    public int business;
    public int cityId;
    public String cityName;
    public String collectionImg;
    public String competitorNickName;
    public String defaultTopicName;
    public int displayReason;
    public String extraDescription;
    public int fixedPosition;
    public long focusTime;
    public int guard;
    private GuidedDownload1003Entity guidedDownloadEntity;
    public int hasCmdPacket;
    public int hasRedPacket;
    public String icon;
    public int id;
    public String imagePath;
    public String imgPath;
    public String innerText;
    private String introduction;
    public int isOfficialSinger;
    public int isVip;
    public long kugouId;
    public String label;
    public int littleGuard;
    public int liveStatus;
    public String liveTitle;
    public String liveTopic;
    public String mainText;
    public String masterNickName;
    public String moduleName;
    public String musicName;
    public String nickName;
    public int pkMode;
    public int playerTotal;
    public String playuuid;
    public double rankScore;
    public String recomJson;
    public int recommendSource;
    public int rewardAmount;
    public int rewardType;
    public int roomTotal;
    public int singNum;
    public String singer;
    public SingerExtEntity singerExt;
    public String starLogo;
    public List<String> starLogoList;
    public String starNickName;
    public String subText;
    public List<FAMusicTagEntity> tags;
    public String tagsColor;
    public int tagsGroup;
    public String tagsName;
    public String title;
    public int total;
    public long userId;
    public String userLogo;
    public int viewerNum;
    /**
     * A default of -1 or an empty string stays in place until the response supplies a value.
     */
    public int source = -1;
    public String repreSong = "";
    public String liveTheme = "";
    public String msg = "";
    public int topicSize = -1;
    public int topicId = -1;
    public String recommendReason = "";
    public boolean isRecommendData = false;
    public boolean isFromOut = false;

    public int getFixedPosition() {
        return this.fixedPosition;
    }

    public void setLiveStatus(int status) {
        this.liveStatus = status;
    }

    /**
     * Only status 0 counts as offline; any other value, including the channel-room status 3, does
     * not.
     */
    public boolean isOffLine() {
        return this.liveStatus == 0;
    }

    public boolean isMobile() {
        return this.liveStatus == 2;
    }

    @Override
    public int getRoomId() {
        return this.roomId;
    }

    public long getUserId() {
        return this.userId;
    }

    public long getKugouId() {
        return this.kugouId;
    }

    public long getFocusTime() {
        return this.focusTime;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public int getViewerNum() {
        return this.viewerNum;
    }

    public int getLiveStatus() {
        return this.liveStatus;
    }

    public int getPkMode() {
        return this.pkMode;
    }

    public String getNickName() {
        return this.nickName;
    }

    public double getRankScore() {
        return this.rankScore;
    }

    public int getCityId() {
        return this.cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public String getUserLogo() {
        return this.userLogo;
    }

    public String getActivityPic() {
        return this.activityPic;
    }

    public int getSource() {
        return this.source;
    }

    public String getTagsName() {
        return this.tagsName;
    }

    public String getTagsColor() {
        return this.tagsColor;
    }

    public String getLiveTopic() {
        return this.liveTopic;
    }

    public String getLiveTitle() {
        return this.liveTitle;
    }

    public int getId() {
        return this.id;
    }

    public String getIcon() {
        return this.icon;
    }

    public int getTopicSize() {
        return this.topicSize;
    }

    public int getTopicId() {
        return this.topicId;
    }

    public String getMainText() {
        return this.mainText;
    }

    public String getSubText() {
        return this.subText;
    }

    public String getInnerText() {
        return this.innerText;
    }

    public String getDefaultTopicName() {
        return this.defaultTopicName;
    }

    public String getAnimationPath() {
        return this.animationPath;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public int getIsVip() {
        return this.isVip;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMasterNickName() {
        return this.masterNickName;
    }

    public String getCompetitorNickName() {
        return this.competitorNickName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public String getStarLogo() {
        return this.starLogo;
    }

    public int getTotal() {
        return this.total;
    }

    public int getRewardAmount() {
        return this.rewardAmount;
    }

    public int getPlayerTotal() {
        return this.playerTotal;
    }

    public int getRoomTotal() {
        return this.roomTotal;
    }

    /**
     * Never returns null: a missing introduction becomes an empty string, while the field itself
     * can stay null.
     */
    public String getIntroduction() {
        String str = this.introduction;
        return str == null ? "" : str;
    }

    public void setIntroduction(String str) {
        this.introduction = str;
    }

    /**
     * True only for a non-null, non-empty tags list; an empty list counts the same as none.
     */
    public boolean canShowNewLabel() {
        List<FAMusicTagEntity> list = this.tags;
        return list != null && list.size() > 0;
    }

    /**
     * Mirrors getLabel and is true when getLabel would return a non-empty string. Example: a
     * channel room (liveStatus 3) with an empty introduction and label "new" still returns true
     * through the label.
     */
    public boolean canShowNewLabelString() {
        if (isChannelRoom() && !TextUtils.isEmpty(this.introduction)) {
            return true;
        }
        return !TextUtils.isEmpty(this.label);
    }

    /**
     * For a channel room with a non-empty introduction, the introduction wins over label;
     * otherwise label is returned as is, possibly null.
     */
    public String getLabel() {
        if (isChannelRoom() && !TextUtils.isEmpty(this.introduction)) {
            return this.introduction;
        }
        return this.label;
    }

    public boolean isHot() {
        return this.business == 7;
    }

    public boolean isCollCollocationRecommned() {
        return this.business == 3;
    }

    /**
     * Counts as follow either by business code 1 or as a user-recommended card (business 9) whose
     * recommendSource is 1; isHourRank uses the same pattern with 2.
     */
    public boolean isFollow() {
        if (this.business == 1) {
            return true;
        }
        return isUserCommendRoom() && this.recommendSource == 1;
    }

    public boolean isHourRank() {
        if (this.business == 2) {
            return true;
        }
        return isUserCommendRoom() && this.recommendSource == 2;
    }

    public boolean isVip() {
        return this.isVip == 1;
    }

    public boolean isGuessingRoom() {
        return this.business == 8;
    }

    public boolean isUserCommendRoom() {
        return this.business == 9;
    }

    public boolean isBussinessKong() {
        return this.business == 10000;
    }

    /**
     * Groups the card kinds that stand for a plain room: hot, follow, hour rank, collocation
     * recommend and user-recommended. Business 4 or 6 return false here even though they have
     * their own predicates.
     */
    public boolean isRoom() {
        return isHot() || isFollow() || isHourRank() || isCollCollocationRecommned() || isUserCommendRoom();
    }

    public boolean isPkCollCollocation() {
        return this.business == 6;
    }

    public boolean isCollCollocation() {
        return this.business == 4;
    }

    public boolean isSongSquare() {
        return this.business == 5;
    }

    /**
     * Channel rooms use liveStatus 3, which isOnline also counts as online because it tests
     * liveStatus > 0.
     */
    public boolean isChannelRoom() {
        return this.liveStatus == 3;
    }

    public boolean isRecommendSong() {
        return this.business == 10;
    }

    public boolean isGuideDownloadRoom() {
        return this.business == 10001;
    }

    public GuidedDownload1003Entity getGuidedDownloadEntity() {
        return this.guidedDownloadEntity;
    }

    public void setGuidedDownloadEntity(GuidedDownload1003Entity guidedDownloadEntity) {
        this.guidedDownloadEntity = guidedDownloadEntity;
    }

    /**
     * Any positive status is online, so PC (1), mobile (2) and channel (3) all qualify.
     */
    public boolean isOnline() {
        return this.liveStatus > 0;
    }

    public String getRecomJson() {
        return this.recomJson;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // plain RoomItem even with the same roomId.
        if (obj == null || getClass() != obj.getClass() || this.roomId != ((RoomItem) obj).roomId) {
            return false;
        }
        return true;
    }

    /**
     * Puts total in front of a fixed Chinese caption, so a total of 3 gives "3个悬赏点歌正在进行中".
     */
    public String getSubCoverTxt() {
        return this.total + "个悬赏点歌正在进行中";
    }

    @Override
    public int hashCode() {
        // Returns roomId directly so it stays consistent with equals, which compares only roomId.
        return this.roomId;
    }
}
