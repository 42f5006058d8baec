/*
 * Holds one local contact's id, mobile number and name as stored in kg_local_contact. It also
 * carries fields that are never stored: letter, isFirst, position, extraInfo and a linked
 * ContactRegisterUserEntity.
 */
package com.zaltatro.framework.database.contact;

public class LocalContactEntity {
	private String contactId;
	private String contactMobile;
	private String contactName;

	private String letter;
	private boolean isFirst = false;
	private ContactRegisterUserEntity kgUser;


	private int position;

	private String extraInfo;

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public LocalContactEntity() {
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public ContactRegisterUserEntity getKgUser() {
		return kgUser;
	}

	public void setKgUser(ContactRegisterUserEntity kgUser) {
		this.kgUser = kgUser;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Two entities are equal when their mobile numbers are equal, whatever their ids or names.
	 * readPhoneContacts relies on this through contains to skip numbers it has already seen.
	 */
	public boolean equals(Object o) {
		if (o instanceof LocalContactEntity) {
			return this.getContactMobile().equals(((LocalContactEntity) o).getContactMobile());
		} else {
			return false;
		}
	}

	/**
	 * Leaves out position and extraInfo. The linked user is printed through its own toString, or
	 * as "null".
	 */
	@Override
	public String toString() {
		return "KGLocalContactEntity{" +
				"contactId='" + contactId + '\'' +
				", contactMobile='" + contactMobile + '\'' +
				", contactName='" + contactName + '\'' +
				", letter='" + letter + '\'' +
				", isFirst=" + isFirst +
				", kgContactRegisterUserEntity=" + (kgUser == null ? "null" : kgUser.toString()) +
				'}';
	}
}
