/*
 * Holds the data for one live room item on top of BaseRoomItem, and derives display and reporting
 * values from it. isLivingPc and isLivingMobile read liveStatus, and fall back to the older status
 * field while liveStatus keeps its -1 default. setLastOnlineTime turns a count of seconds into an
 * absolute millisecond timestamp, which showLastOnlineTime then formats as a relative time. The
 * constructor stores its lastOnlineTime argument as given, without that conversion. toUmsMap packs
 * user, room, subscription and live-type values into a string map.
 */
package com.zaltatro.android.app.fanxing.classify.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.pro.imp.classify.ShowRedPacketEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间
 */
public class Room extends BaseRoomItem {
    /**
     * 背景图
     */
    private String imgPath = "";

    /**
     * 昵称
     */
    private String nickName = "";

    /**
     * 歌曲名称
     */
    public String repreSong = "";
    public String tagsColor;
    public String tagsName;

    /**
     * color为空的默认标签
     */
    private String label;
    /**
     * 直播过标签
     */
    private List<FAMusicTagEntity> tags = null;

    public int recommendType;
    public String recomJson;

    /**
     * 状态
     */
    private int status;

    /**
     * 用户ID，酷狗ID
     */
    private long userid;

    /**
     * 观看人数
     */
    private long viewerNum;
    private boolean hasSubscribe;

    /**
     * 是否为访谈房, 访谈房有个tag
     */
    private boolean isInterviewRoom;

    /**
     * 星级
     */
    private int starLevel;
    /**
     * 豪气等级
     */
    private int richLevel;

    /**
     * 0是非直播间，1直播间
     */
    public int liveCast;
    public int roomCast;
    public ShowRedPacketEntity showRedPacket;
    /**
     * Filled from the constructor's kugouUserId argument and kept apart from userid, which
     * toUmsMap reports as aid.
     */
    public long kugouId;

    /**
     * Durations in milliseconds used by showLastOnlineTime. oneMin is the int product 60,000
     * widened to long, so the later products are computed as long. A month counts as 30 days,
     * 2,592,000,000 ms, which would overflow an int.
     */
    private final long oneMin = 60 * 1000;
    private final long oneH = 60 * oneMin;
    private final long oneDay = 24 * oneH;
    private final long oneMonth = 30 * oneDay;

    private int cityId;//查看附近定位得到所在地ID
    private String cityName;//查看附近定位得到所在地

    private String company;

    private int isOriginal;    //是否原创访谈 0非，1是
    private long lastOnlineTime;
    public int type;

    /**
     * 直播话题
     */
    public String liveTopic;
    /**
     * 开播时间
     * 1-接近一小时、2-一小时以上、3-接近二小时、4-二小时以上、5-接近三小时、6-接近四小时。
     */
    public int liveRecent;

    /**
     * 探场活动图片
     */
    public String activityPic;
    public double distance;//距离
    public int isPk;//pk状态  1-pk状态 2-未pk状态

    public int isOfficialSinger;//官方认证 1-艺人 2-MCN 0-否

    private SingerExtEntity singerExt;//官方认证扩展实体
    /**
     * 1 主播 0 观众(不显示)
     */
    public int isSinger;

    /**
     * 直播状态，未设置时为-1
     */
    private int liveStatus = -1;

    public Room() {
    }

    /**
     * roomId, songName, guideFlowRedPacket and guideFlowRedPacketV2 are not declared in this
     * class, so they are inherited. lastOnlineTime is stored as passed, so this constructor needs
     * the millisecond timestamp that showLastOnlineTime expects, not the seconds count that
     * setLastOnlineTime takes. label, tags and liveStatus keep their defaults.
     */
    public Room(int status, long userid, long kugouUserId, int roomId, long viewerNum,
                String imgPath, String nickName, String songName,
                boolean hasSubscribe, boolean isInterviewRoom, int starLevel, int richLevel,
                int cityId, String cityName, String company, int isOriginal, long lastOnlineTime,
                String activityPic, double distance, int isSinger, int liveRecent, int isOfficialSinger, SingerExtEntity singerExt,
                String repreSong, int guideFlowRedPacket, int guideFlowRedPacketV2) {
        this.userid = userid;
        this.kugouId = kugouUserId;
        this.status = status;
        this.roomId = roomId;
        this.viewerNum = viewerNum;
        this.imgPath = imgPath;
        this.nickName = nickName;
        this.songName = songName;
        this.hasSubscribe = hasSubscribe;
        setInterviewRoom(isInterviewRoom);
        this.starLevel = starLevel;
        this.richLevel = richLevel;
        this.cityId = cityId;
        this.cityName = cityName;
        this.company = company;
        this.isOriginal = isOriginal;
        this.lastOnlineTime = lastOnlineTime;
        this.activityPic = activityPic;
        this.distance = distance;
        this.isSinger = isSinger;
        this.liveRecent = liveRecent;
        this.isOfficialSinger = isOfficialSinger;
        this.singerExt = singerExt;
        this.repreSong = repreSong;
        this.guideFlowRedPacket = guideFlowRedPacket;
        this.guideFlowRedPacketV2 = guideFlowRedPacketV2;
    }

    /**
     * True when the room is flagged as instrument or band and has an instrument name; a null or
     * empty name hides it even when the flags are set.
     */
    public boolean isShowInstrument() {
        return (getIsInstrument() == 1 || isBand == 1) && !TextUtils.isEmpty(getInstrumentName());
    }

    public boolean isShowSing() {
        // Requires neither the instrument flag nor the band flag to be 1, so this can never be
        // true together with isShowInstrument; for example, getIsInstrument() == 1 makes it false
        // whatever isSing is.
        return getIsInstrument() != 1 && isBand != 1 && getIsSing() == 1 && !TextUtils.isEmpty(getSongName());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setViewerNum(long viewNum) {
        this.viewerNum = viewNum;
    }

    public long getViewerNum() {
        return viewerNum;
    }

    /**
     * An int argument such as setViewerNum(5) picks this overload rather than the long one; both
     * store the same widened value.
     */
    public void setViewerNum(int viewNum) {
        this.viewerNum = viewNum;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getSongName() {
        return this.songName;
    }

    @Override
    public void setSongName(String songName) {
        this.songName = songName;
    }

    public boolean getHasSubscribe() {
        return hasSubscribe;
    }

    public void setHasSubscribe(boolean hasSubscribe) {
        this.hasSubscribe = hasSubscribe;
    }

    public boolean isInterviewRoom() {
        return isInterviewRoom;
    }

    public void setInterviewRoom(boolean interviewRoom) {
        isInterviewRoom = interviewRoom;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(long lastOnlineTime) {
        // Takes elapsed seconds, not a timestamp: an argument of 120 stores now minus 120,000 ms,
        // so getLastOnlineTime then returns that absolute time rather than the value passed in.
        this.lastOnlineTime = System.currentTimeMillis() - (lastOnlineTime * 1000);
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Treats lastOnlineTime as a timestamp in ms and uses the time elapsed since it, and integer
     * division truncates. For example, an elapsed 5,400,000 (90 min) gives 1小时前 and 59,999
     * gives 0分钟前. Any elapsed time under one hour, negatives included,
     * takes the minute branch. 30 days or more gives 一个月前.
     */
    public String showLastOnlineTime() {
        String strLastOnlineTime = "";
        long elapsed = System.currentTimeMillis() - lastOnlineTime;
        if (elapsed < oneH) {
            // Division truncates toward zero, so a timestamp 120,000 ms in the future gives an
            // elapsed value of -120,000 and shows -2分钟前.
            strLastOnlineTime = (int) (elapsed / oneMin) + "分钟前";
        } else if (elapsed < oneDay) {
            strLastOnlineTime = (int) (elapsed / oneH) + "小时前";
        } else if (elapsed < oneMonth) {
            // An elapsed 259,200,000 ms (72 h) fails the one-day check and gives 3天前; values just
            // under 30 days also truncate, so 29 days 23 h still shows 29天前.
            strLastOnlineTime = (int) (elapsed / oneDay) + "天前";
        } else {
            strLastOnlineTime = "一个月前";
        }
        return strLastOnlineTime;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(int original) {
        isOriginal = original;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getIsSing() {
        return isSing;
    }

    @Override
    public void setIsSing(int isSing) {
        this.isSing = isSing;
    }

    public double getDistance() {
        return distance;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * 是否pc端直播，liveStatus未设置时按老字段status判断：pc是1，mobile是2
     */
    public boolean isLivingPc() {
        // -1 is the field's initial value and marks liveStatus as never set. Any value other than
        // 1 or 2, such as 0, makes both isLivingPc and isLivingMobile false.
        if (liveStatus == -1) {
            return status == 1;
        } else {
            return liveStatus == 1;
        }
    }

    /**
     * 是否mobile端直播，liveStatus未设置时按老字段status判断：pc是1，mobile是2
     */
    public boolean isLivingMobile() {
        if (liveStatus == -1) {
            return status == 2;
        } else {
            return liveStatus == 2;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<FAMusicTagEntity> getTags() {
        return tags;
    }

    public void setTags(List<FAMusicTagEntity> tags) {
        this.tags = tags;
    }

    public boolean canShowNewLabel() {
        // False for both a null list and an empty one, so callers need no separate null check
        // before showing tags.
        return tags != null && tags.size() > 0;
    }

    public boolean canShowNewLabelString() {
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the plain
        // label.
        return !TextUtils.isEmpty(label);
    }

    public Map<String, String> toUmsMap() {
        // A capacity of 10 leaves room for the six entries below without a resize.
        Map<String, String> paramsMap = new HashMap<>(10);
        // fanxid and kugouid come from GlobalUser, not from this room; aid and rid describe this
        // room's own user and room.
        paramsMap.put("fanxid", String.valueOf(GlobalUser.getFanxingUserId()));
        paramsMap.put("kugouid", String.valueOf(GlobalUser.getKugouUserId()));
        paramsMap.put("aid", String.valueOf(getUserid()));
        paramsMap.put("isfl", getHasSubscribe() ? "1" : "0");
        paramsMap.put("rid", String.valueOf(getRoomId()));
        // Only mobile live maps to 1; PC live, not live, and an unset liveStatus with a status
        // other than 2 all report 2.
        paramsMap.put("lt", isLivingMobile() ? "1" : "2");

        return paramsMap;
    }

    public SingerExtEntity getSingerExt() {
        return singerExt;
    }

    public void setSingerExt(SingerExtEntity singerExt) {
        this.singerExt = singerExt;
    }

}
