/*
 * Carries one page of visitor results across a Parcel: a list of recent visitors, a list of friend
 * visitors, and paging and error fields. Each list element is written and rebuilt through
 * VisitorsEntity's own parcel code.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VisitorsListEntity implements Parcelable {
	private ArrayList<VisitorsEntity> recentVisitors;
	private ArrayList<VisitorsEntity> friendVisitors;
	private int totalCount;
	private int pageNum;
	private boolean hasMore;
	private int errorCode;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public ArrayList<VisitorsEntity> getRecentVisitors() {
		return recentVisitors;
	}

	public void setRecentVisitors(ArrayList<VisitorsEntity> recentVisitors) {
		this.recentVisitors = recentVisitors;
	}

	public ArrayList<VisitorsEntity> getFriendVisitors() {
		return friendVisitors;
	}

	public void setFriendVisitors(ArrayList<VisitorsEntity> friendVisitors) {
		this.friendVisitors = friendVisitors;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The two lists and the scalars are written in the order the Parcel constructor reads
		// them, so keep both in step. writeTypedList accepts a null list and marks it, so it reads
		// back as null rather than empty.
		dest.writeTypedList(this.recentVisitors);
		dest.writeTypedList(this.friendVisitors);
		dest.writeInt(this.totalCount);
		dest.writeInt(this.pageNum);
		dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
		dest.writeInt(this.errorCode);
	}

	public VisitorsListEntity() {
	}

	protected VisitorsListEntity(Parcel in) {
		// createTypedArrayList returns null for a list that was written as null, so callers of the
		// getters must still allow for null lists.
		this.recentVisitors = in.createTypedArrayList(VisitorsEntity.CREATOR);
		this.friendVisitors = in.createTypedArrayList(VisitorsEntity.CREATOR);
		this.totalCount = in.readInt();
		this.pageNum = in.readInt();
		// hasMore is one byte, and any nonzero value means true.
		this.hasMore = in.readByte() != 0;
		this.errorCode = in.readInt();
	}

	public static final Parcelable.Creator<VisitorsListEntity> CREATOR = new Parcelable.Creator<VisitorsListEntity>() {
		@Override
		public VisitorsListEntity createFromParcel(Parcel source) {
			return new VisitorsListEntity(source);
		}

		@Override
		public VisitorsListEntity[] newArray(int size) {
			return new VisitorsListEntity[size];
		}
	};
}
