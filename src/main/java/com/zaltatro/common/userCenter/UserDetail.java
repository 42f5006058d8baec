/*
 * Holds a user's detail profile and, in the same object, the fields of a live work. Badges and the
 * work's labels are both lists of ReportParams. Some work fields are written and read under
 * different names: setId feeds getWorkId and setImgUrl feeds getCoverUrl.
 */
package com.zaltatro.common.userCenter;

import java.util.ArrayList;

/**
 * Most fields can only be set; lastLoginTime, nickName, remark and the work's id, title and
 * cover have getters.
 */
public class UserDetail {

	private String avatar;
	private long followCount;
	/**
	 * Badges reuse ReportParams, the same type the work's mvLabels use.
	 */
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

	/**
	 * A live work (a video recorded in the user's live room), as the live-works list reads it: the
	 * works card shows its cover and title, and a click opens it by id.
	 */
	private long id;
	private String title;
	private String actor;
	private long actorKugouId;
	private String director;
	private long directorKugouId;
	private int recordType;
	/**
	 * addTime is an int, unlike lastLoginTime and registerTime, which are longs.
	 */
	private int addTime;
	private String duration;
	private String hash;
	private String imgUrl;
	private int size;
	private int songId;
	private String description;
	private String songName;
	private ArrayList<ReportParams> mvLabels;

	/**
	 * Reads the id field that setId writes, so a work's id goes in through setId and comes out
	 * through getWorkId.
	 */
	public long getWorkId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public void setActorKugouId(long actorKugouId) {
		this.actorKugouId = actorKugouId;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public void setDirectorKugouId(long directorKugouId) {
		this.directorKugouId = directorKugouId;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setAddTime(int addTime) {
		this.addTime = addTime;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Returns imgUrl, which setImgUrl writes; there is no separate cover field.
	 */
	public String getCoverUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setMvLabels(ArrayList<ReportParams> mvLabels) {
		this.mvLabels = mvLabels;
	}
}
