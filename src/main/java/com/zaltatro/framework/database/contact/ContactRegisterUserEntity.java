/*
 * Holds one row of the contact-register-user table, plus a flagged field that the DAO neither
 * reads nor writes. is_new and follow_status are kept as ints: the boolean setters map true to 1
 * and false to 0, and the boolean getters treat any value above 0 as true.
 */
package com.zaltatro.framework.database.contact;

public class ContactRegisterUserEntity {
	private long userId;
	private String contactName;	//关联的用户联系人名
	private String contactId;
	private String kgAvatar;
	private String kgNickName;
	private long kgId;
	private int isNew;			//是否是新用户
	private int followStatus;
	/**
	 * Kept in memory only: toEntities never sets it, and toString leaves it out.
	 */
	private boolean flagged;


	public ContactRegisterUserEntity() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getKgAvatar() {
		return kgAvatar;
	}

	public void setKgAvatar(String kgAvatar) {
		this.kgAvatar = kgAvatar;
	}

	public String getKgNickName() {
		return kgNickName;
	}

	public void setKgNickName(String kgNickName) {
		this.kgNickName = kgNickName;
	}

	public long getKgId() {
		return kgId;
	}

	public void setKgId(long kgId) {
		this.kgId = kgId;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	/**
	 * Stores 1 or 0. isFollowed accepts any positive int, so a 2 set through the int setter also
	 * reads as followed.
	 */
	public void setFollowStatus(boolean isFollowed) {
		if (isFollowed)
			setFollowStatus(1);
		else
			setFollowStatus(0);
	}

	public void setIsNew(boolean isNew) {
		if (isNew)
			setIsNew(1);
		else
			setIsNew(0);
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean isFlagged) {
		this.flagged = isFlagged;
	}

	public boolean isFollowed() {
		return getFollowStatus() > 0;
	}

	public boolean isNewContact() {
		return getIsNew() > 0;
	}

	@Override
	public String toString() {
		return "KGContactRegisterUserEntity{" +
				"userId=" + userId +
				", contactName='" + contactName + '\'' +
				", contactId='" + contactId + '\'' +
				", kgAvatar='" + kgAvatar + '\'' +
				", kgNickName='" + kgNickName + '\'' +
				", kgId=" + kgId +
				", isNew=" + isNew +
				", followStatus=" + followStatus +
				'}';
	}
}
