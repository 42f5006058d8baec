/*
 * Holds one visitor record, shown as a list row, on top of shared account info, and moves it
 * across a Parcel. writeToParcel and the Parcel constructor are paired with each other, and
 * CREATOR lets lists of these objects be rebuilt, as VisitorsListEntity does.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;

public class VisitorsEntity extends SvipExtInfo implements IVisitorsEntity {
	private boolean online;//是否在线
	private boolean followed;//是否关注
	private int gender;
	private int visitCount;
	private int level;
	private long timestamp;
	private String nickname;
	private String avatarUrl;
	private int age;
	private long lastVisitTime;
	private int fansCount;
	private int userId;

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int getItemType() {
		// Item type 1 marks a visitor row; title rows report 0, so these two numbers must stay
		// distinct.
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in a fixed order that differs from the declaration order, and the Parcel
		// constructor reads them back in exactly this order. Adding, removing or reordering a
		// write here needs the same change there, or later values are read from the wrong bytes.
		// Booleans travel as a byte, 1 for true and 0 for false.
		dest.writeByte(this.online ? (byte) 1 : (byte) 0);
		dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
		dest.writeInt(this.userId);
		dest.writeLong(this.timestamp);
		dest.writeString(this.nickname);
		dest.writeString(this.avatarUrl);
		dest.writeInt(this.age);
		dest.writeLong(this.lastVisitTime);
		dest.writeInt(this.gender);
		dest.writeInt(this.visitCount);
		dest.writeInt(this.level);
		dest.writeInt(this.fansCount);
	}

	public VisitorsEntity() {
	}

	/**
	 * Mirrors writeToParcel field by field, and any nonzero byte becomes true. A string written as
	 * null reads back as null.
	 */
	protected VisitorsEntity(Parcel in) {
		this.online = in.readByte() != 0;
		this.followed = in.readByte() != 0;
		this.userId = in.readInt();
		this.timestamp = in.readLong();
		this.nickname = in.readString();
		this.avatarUrl = in.readString();
		this.age = in.readInt();
		this.lastVisitTime = in.readLong();
		this.gender = in.readInt();
		this.visitCount = in.readInt();
		this.level = in.readInt();
		this.fansCount = in.readInt();
	}

	/**
	 * Parcel needs this to rebuild instances; VisitorsListEntity passes it to createTypedArrayList
	 * for both visitor lists.
	 */
	public static final Parcelable.Creator<VisitorsEntity> CREATOR = new Parcelable.Creator<VisitorsEntity>() {
		@Override
		public VisitorsEntity createFromParcel(Parcel source) {
			return new VisitorsEntity(source);
		}

		@Override
		public VisitorsEntity[] newArray(int size) {
			return new VisitorsEntity[size];
		}
	};
}
