/*
 * Holds a user-centre profile on top of SvipExtInfo and turns it to and from a JSON string.
 * toJsonString writes ids, names and pictures, VIP types and end times, bizStatus and newFriend,
 * then lets the inherited toJson add its keys, then the four counts. fromJson reads the same keys
 * back in a matching order and passes the object to parseToBean for the inherited part. Many
 * fields, such as remark, gender, lastLoginTime, status and the follow and friend states, are not
 * in the JSON, so a round trip drops them. Both conversions log any exception and return null.
 */
package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.utils.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

public class UserCenterProfile extends SvipExtInfo implements Serializable {

	private long userId;
	private String targetNickName;
	private String targetPic;

	private String kNickName;
	private String kPic;

	private String fxNickName;
	private String fxPic;

	private int newFriend;
	private String svipEndTime;
	private String vipEndTime;
	private int fanNum;
	private int followedNum;
	private int friendNum;
	private int vipType;
	private int yType;
	private int mType;
	private int kuGroupNum;
	private String remark;
	private int genger;
	private String lastLoginTime;
	private int accountFlag;
	private int sortWeight;
    private int userType;
    private String mEndTime;
    private String bizInfo;

    private int friendStatus;
	private String avatarUrl;
	private String coverUrl;
    private int followStatus;

	private int kuStatus;

	private int privacyLevel;

	/**
	 * Starts at -1, but fromJson always sets it from optInt, which gives 0 when biz_status is
	 * absent, so a parsed profile never keeps the -1 default.
	 */
	private int bizStatus = -1;

	public int getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(int newFriend) {
		this.newFriend = newFriend;
	}

	public int getYType() {
		return yType;
	}

	public void setYType(int yType) {
		this.yType = yType;
	}

	public int getBizStatus() {
		return bizStatus;
	}

	public void setBizStatus(int bizStatus) {
		this.bizStatus = bizStatus;
	}

	/** The status of the answer the profile was read from: 1 when the server found the user. */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTargetNickName() {
		return targetNickName;
	}

	public void setTargetNickName(String targetNickName) {
		this.targetNickName = targetNickName;
	}

	public String getTargetPic() {
		return targetPic;
	}

	public void setTargetPic(String targetPic) {
		this.targetPic = targetPic;
	}

	public String getKNickName() {
		return kNickName;
	}

	public void setKNickName(String kNickName) {
		this.kNickName = kNickName;
	}

	public String getKPic() {
		return kPic;
	}

	public void setKPic(String kPic) {
		this.kPic = kPic;
	}

	public String getFxNickName() {
		return fxNickName;
	}

	public void setFxNickName(String fxNickName) {
		this.fxNickName = fxNickName;
	}

	public String getFxPic() {
		return fxPic;
	}

	public void setFxPic(String fxPic) {
		this.fxPic = fxPic;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getMType() {
		return mType;
	}

	public void setMType(int mType) {
		this.mType = mType;
	}

	public String getVipEndTime() {
		return vipEndTime;
	}

	public void setVipEndTime(String vipEndTime) {
		this.vipEndTime = vipEndTime;
	}

	public String getSvipEndTime() {
		return svipEndTime;
	}

	public void setSvipEndTime(String svipEndTime) {
		this.svipEndTime = svipEndTime;
	}

	public String getMEndTime() {
		return mEndTime;
	}

	public void setMEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}

	public int getFriendNum() {
		return friendNum;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public int getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(int followedNum) {
		this.followedNum = followedNum;
	}

	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	public int getKuGroupNum() {
		return kuGroupNum;
	}

	public void setKuGroupNum(int kuGroupNum) {
		this.kuGroupNum = kuGroupNum;
	}

	public void setBizInfo(String bizInfo) {
		this.bizInfo = bizInfo;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public int getKuStatus() {
		return kuStatus;
	}

	public void setKuStatus(int kuStatus) {
		this.kuStatus = kuStatus;
	}

	public void setPrivacyLevel(int privacyLevel) {
		this.privacyLevel = privacyLevel;
	}

	public void setAccountFlag(int accountFlag) {
		this.accountFlag = accountFlag;
	}

	public int getGender() {
		return genger;
	}

	public void setGender(int gender) {
		this.genger = gender;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            // userId is written only when positive; fromJson's optLong turns a missing key back
            // into 0.
            if(getUserId() > 0){
                json.put("userid", getUserId());
            }
            // Null or empty names and pictures are left out; optString in fromJson then returns
            // "", so a null field comes back as "" rather than null.
            if(!TextUtils.isEmpty(getTargetNickName())){
                json.put("t_nickname", getTargetNickName());
            }
            if(!TextUtils.isEmpty(getTargetPic())){
                json.put("t_pic", getTargetPic());
            }
            if(!TextUtils.isEmpty(getFxNickName())){
                json.put("fx_nickname", getFxNickName());
            }
            if(!TextUtils.isEmpty(getFxPic())){
                json.put("fx_pic", getFxPic());
            }
            if(!TextUtils.isEmpty(getKNickName())){
                json.put("k_nickname", getKNickName());
            }
            if(!TextUtils.isEmpty(getKPic())){
                json.put("k_pic", getKPic());
            }

            // These keys are written whatever their value, including the -1 default of bizStatus.
            json.put("biz_status", getBizStatus());
            json.put("new_friend", getNewFriend());

            // End times can be null; org.json's put with a null value removes the key instead of
            // writing null, and fromJson then reads the time as "".
            json.put("vip_end_time", getVipEndTime());
            json.put("svip_end_time", getSvipEndTime());
            json.put("m_end_time", getMEndTime());

            json.put("vip_type", getVipType());
            json.put("m_type", getMType());
            json.put("y_type", getYType());

            // Runs between the types and the counts; parseToBean sits at the same point in
            // fromJson.
            toJson(json);

            json.put("friend_num", getFriendNum());
            // The key is spelled followd_num in both methods; renaming it on one side only would
            // make the count read back as 0.
            json.put("followd_num", getFollowedNum());
            json.put("fan_num", getFanNum());
            json.put("ku_group_num", getKuGroupNum());
            return json.toString();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    public static UserCenterProfile fromJson(String jsonString) {
        // Null or empty input gives null without parsing; malformed JSON also ends in null through
        // the catch below.
        if(TextUtils.isEmpty(jsonString)){
            return null;
        }
        try {
            UserCenterProfile data = new UserCenterProfile();
            JSONObject json = new JSONObject(jsonString);
            data.setUserId(json.optLong("userid"));
            data.setTargetNickName(json.optString("t_nickname"));
            data.setTargetPic(json.optString("t_pic"));
            data.setKNickName(json.optString("k_nickname"));
            data.setKPic(json.optString("k_pic"));
            data.setFxNickName(json.optString("fx_nickname"));
            data.setFxPic(json.optString("fx_pic"));
            data.setVipEndTime(json.optString("vip_end_time"));
            data.setSvipEndTime(json.optString("svip_end_time"));
            data.setMEndTime(json.optString("m_end_time"));
            data.setNewFriend(json.optInt("new_friend"));
            data.setMType(json.optInt("m_type"));
            data.setVipType(json.optInt("vip_type"));
            data.setYType(json.optInt("y_type"));

            // Hands the object and the parsed JSON to the inherited parseToBean, mirroring the
            // toJson call in toJsonString.
            parseToBean(data, json);

            data.setFriendNum(json.optInt("friend_num"));
            data.setFollowedNum(json.optInt("followd_num"));
            data.setFanNum(json.optInt("fan_num"));
            data.setKuGroupNum(json.optInt("ku_group_num"));
            data.setBizStatus(json.optInt("biz_status"));
            return data;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }
}
