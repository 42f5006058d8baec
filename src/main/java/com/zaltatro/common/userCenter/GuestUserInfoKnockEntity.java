/*
 * One knock record with its time, message and sender name, the element type of
 * GuestUserInfoEntity's knockList; it parcels its three fields in a fixed order.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestUserInfoKnockEntity implements Parcelable {
	private long knockTime;
	private String knockMessage;
	private String knockerName;

	public GuestUserInfoKnockEntity() {}

	public void setKnockTime(long knockTime) {
		this.knockTime = knockTime;
	}

	public void setKnockMessage(String knockMessage) {
		this.knockMessage = knockMessage;
	}

	public String getKnockerName() {
		return knockerName;
	}

	public void setKnockerName(String userName) {
		this.knockerName = userName;
	}

	//region Parcelable

	protected GuestUserInfoKnockEntity(Parcel source) {
		// Reads back in the order writeToParcel writes, the long, then the message, then the name;
		// changing one side alone shifts every later value.
		knockTime = source.readLong();
		knockMessage = source.readString();
		knockerName = source.readString();
	}

	public static final Creator<GuestUserInfoKnockEntity> CREATOR
			= new Creator<GuestUserInfoKnockEntity>() {
		public GuestUserInfoKnockEntity createFromParcel(Parcel source) {
			return new GuestUserInfoKnockEntity(source);
		}

		public GuestUserInfoKnockEntity[] newArray(int size) {
			return new GuestUserInfoKnockEntity[size];
		}
	};

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(knockTime);
		dest.writeString(knockMessage);
		dest.writeString(knockerName);
	}

	//endregion
}
