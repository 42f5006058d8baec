package com.zaltatro.common.userCenter;

import java.util.ArrayList;

/**
 * Most fields can only be set; only lastLoginTime, nickName and remark have getters.
 */
public class UserDetail {

	private String avatar;
	private long followCount;
	private ArrayList<ReportParams> badges;
	private long lastLoginTime;
	private int level;
	private String location;
	private String city;
	private String signature;
	private long registerTime;
	private int gender;
	private String nickName;
    private String remark;
	private int vipLevel;

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFollowCount(long followCount) {
		this.followCount = followCount;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show here.
	 */
	public void setBadges(ArrayList<ReportParams> badges) {
		this.badges = badges;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCity(String city) {
		this.city = city;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

	/**
	 * Declared after the methods but part of the same state; they are set only through their
	 * setters.
	 */
	private int age;
	private String school;
	private String company;

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
