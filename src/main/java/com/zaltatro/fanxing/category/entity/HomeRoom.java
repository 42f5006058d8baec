/*
 * Holds one room card's data for the home list, on top of the shared fields of BaseRoomItem such
 * as roomId and songName. Status, live mode, stream type and the integer flag fields are raw codes
 * from the server, and each boolean getter turns one of them into a check for the list UI. The
 * label checks, for example, tell the list whether to draw tag chips, a plain label string or
 * voice-live tags. toUmsMap packs a few of these values together with the current user's ids into
 * string pairs.
 */
package com.zaltatro.fanxing.category.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRoom extends BaseRoomItem {
    /**
     * Screen layouts stored in liveMode; a room with no value set counts as single screen.
     */
    public static final int LIVEMODE_SINGLE_SCREEN = 0;
    public static final int LIVEMODE_LEFTRIGHT_SCREEN = 1;
    public static final int LIVEMODE_BIGSMALL_SCREEN = 2;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_INVALIDATION = -1;
    public static final int STATUS_LIVING_PC = 1;
    public static final int STATUS_LIVING_MOBILE = 2;

    /**
     * Quality levels stored in streamType; a room with no value set is super definition.
     */
    public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;
    public static final int STREAMTYPE_HIGH_DEFINITION = 1;
    public static final int STREAMTYPE_SUPER_DEFINITION = 2;

    /**
     * The value recommendType has when the room is a club recommendation.
     */
    public static final int RECOMMAND_TYPE_CLAN = 1;

    public RoomScale scale;

    private String cityName;
    private String imgPath;
    private String nickName;
    private String starIcon;
    private int starLevel;
    private long kugouId;
    private int streamType = STREAMTYPE_SUPER_DEFINITION;
    public List<FAMusicTagEntity> tags;
    public String label;
    private int liveMode = LIVEMODE_SINGLE_SCREEN;
    public String bottomRightText = "";
    public int timeMachineType;
    public int danceTimeMach;

    private SingerExtEntity singerExt;
    private int status;//status：status 0-未直播 1-pc直播 2-移动直播
    private int isHasSubscribe;//是否有订阅
    private int isOfficialSinger;//是否官方认证
    private int recommendType;//1 是俱乐部推荐 0不是
    private long userId;//主播userID

    private int liveStatus; //4-语音直播

    //100 为录播
    private int liveType;

    public int roomCast;

    public List<FAMusicTagEntity> voiceLiveTag;
    public int liveCast;
    public String recomJson;


    public int getDanceTimeMach() {
        return danceTimeMach;
    }

    public void setDanceTimeMach(int danceTimeMach) {
        this.danceTimeMach = danceTimeMach;
    }

    /**
     * True only when tags is non-null and has at least one entry.
     */
    public boolean canShowNewLabel() {
        return tags != null && tags.size() > 0;
    }

    public boolean canShowVoiceLabel() {
        // Both must hold: liveStatus is 4 (voice live) and voiceLiveTag is non-null and not empty.
        return (liveStatus == 4) && (voiceLiveTag != null && voiceLiveTag.size() > 0);
    }


    public boolean canShowNewLabelString() {
        return !TextUtils.isEmpty(label);
    }

    public int getStarLevel() {
        return starLevel;
    }

    /**
     * The first check can never decide the result, so this is true exactly when status is 0; -1,
     * 1, 2 and any other code give false.
     */
    public boolean isOffLine() {
        return status != STATUS_INVALIDATION && status == STATUS_NONE;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLivingMobile() {
        return status == STATUS_LIVING_MOBILE;
    }

    public boolean isLivingPc() {
        return status == STATUS_LIVING_PC;
    }

    public long getUserId() {
        return userId;
    }


    public String getCityName() {

        return cityName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getNickName() {
        return nickName;
    }

    public String getStarIcon() {
        return starIcon;
    }

    public long getKugouId() {
        return kugouId;
    }

    /**
     * songName is a field inherited from BaseRoomItem, since HomeRoom does not declare it.
     */
    @Override
    public String getSongName() {

        return songName;
    }

    @Override
    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The flag is an int, and only the value 1 counts as subscribed; 0 or any other value is
     * false.
     */
    public boolean hasSubscribe() {
        return isHasSubscribe == 1;
    }

    public boolean isOfficialSinger() {
        return isOfficialSinger == 1;
    }

    public SingerExtEntity getSingerExt() {
        return singerExt;
    }

    public void setSingerExt(SingerExtEntity singerExt) {
        this.singerExt = singerExt;
    }


    public boolean isVoiceLive() {
        return liveStatus == 4;
    }

    /**
     * Rebuilt on every call, with all values as strings: the viewer's ids come from GlobalUser2,
     * while the rest comes from this room.
     */
    public Map<String, String> toUmsMap() {
        Map<String, String> map = new HashMap<String, String>(10);
        map.put("fanxid", String.valueOf(GlobalUser2.getKtvPlayerId()));
        map.put("kugouid", String.valueOf(GlobalUser2.getKugouUserId()));
        map.put("", String.valueOf(userId));
        map.put("isfl", hasSubscribe() ? "1" : "0");
        map.put("", String.valueOf(roomId));
        // Mobile live gives 1; any other status, including PC live and offline, gives 2.
        map.put("", isLivingMobile() ? "1" : "2");
        return map;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getIsOfficialSinger() {
        return isOfficialSinger;
    }

    public void setIsOfficialSinger(int isOfficialSinger) {
        this.isOfficialSinger = isOfficialSinger;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public boolean isRecordType() {
        return liveType == 100;
    }

    public int getTimeMachineType() {
        return timeMachineType;
    }

    public void setTimeMachineType(int timeMachineType) {
        this.timeMachineType = timeMachineType;
    }


}
