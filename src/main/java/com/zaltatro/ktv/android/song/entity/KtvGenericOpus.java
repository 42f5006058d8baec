/*
 * Holds one KTV work's ids, names, hash, author avatar path and type, serves them through the
 * KtvOpusInfo getters, and passes them between Android components as a Parcelable. Identity rests
 * on opusId alone: equals and hashCode both use it, so two objects with the same id but different
 * names count as equal in sets and maps. writeToParcel and the Parcel constructor handle the seven
 * fields in the same order, and the two must stay in step.
 */
package com.zaltatro.ktv.android.song.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

/**
 * KTV通用的歌曲匹配类
 *
 */
public class KtvGenericOpus implements Parcelable, KtvOpusInfo {
	
	private long opusId;
	private long authorId;
	private String opusName;
	private String authorName;
	private String opusHash;
	private String authorHeadUrl;
	private int opusType;
	public KtvGenericOpus() {
		super();
	}
	
	public void setKtvOpusId(long opusId) {
		this.opusId = opusId;
	}

	public void setKtvOpusAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public void setKtvOpusName(String opusName) {
		this.opusName = opusName;
	}

	public void setKtvOpusAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setKtvOpusHash(String opusHash) {
		this.opusHash = opusHash;
	}

	public void setKtvOpusAuthorHeadUrl(String authorHeadUrl) {
		this.authorHeadUrl = authorHeadUrl;
	}

	@Override
	public long getKtvOpusId() {
		return opusId;
	}

	@Override
	public long getKtvOpusAuthorId() {
		return authorId;
	}

	@Override
	public String getKtvOpusName() {
		return opusName;
	}

	@Override
	public String getKtvOpusAuthorName() {
		return authorName;
	}

	@Override
	public String getKtvOpusHash() {
		return opusHash;
	}
	
	public void setOpusType(int opusType) {
		this.opusType = opusType;
	}

	@Override
	public String getKtvOpusAuthorHeadUrl() {
		// A null or empty stored path is returned as it is; anything else goes through
		// ImageUrlUtil.getImageUrl first, so callers get the converted URL rather than the raw
		// setter value.
		if (!TextUtils.isEmpty(authorHeadUrl)) {
			return ImageUrlUtil.getImageUrl(authorHeadUrl);
		}
		return authorHeadUrl;
	}
	
	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its high and low halves, e.g. id 0x100000002
		// gives 1 ^ 2 = 3; this agrees with equals, which also compares only opusId.
		return (int) (opusId ^ (opusId >>> 32));
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// instanceof also rejects null, and a subclass instance compares equal when its id
		// matches.
		if (!(o instanceof KtvGenericOpus)) {
			return false;
		}
		if (this == o) {
			return true;
		}

		return ((KtvGenericOpus)o).getKtvOpusId() == this.opusId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here must mirror the Parcel constructor below; swapping two writes
		// shifts every later read onto the wrong value.
		dest.writeLong(opusId);
		dest.writeLong(authorId);
		dest.writeString(opusName);
		dest.writeString(authorName);
		dest.writeString(opusHash);
		dest.writeString(authorHeadUrl);
		dest.writeInt(opusType);
	}
	
	public static final Parcelable.Creator<KtvGenericOpus> CREATOR = new Parcelable.Creator<KtvGenericOpus>() {
		public KtvGenericOpus createFromParcel(Parcel source) {
			return new KtvGenericOpus(source);
		}

		@Override
		public KtvGenericOpus[] newArray(int size) {
			return new KtvGenericOpus[size];
		}
	};

	protected KtvGenericOpus(Parcel in) {
		opusId = in.readLong();
		authorId = in.readLong();
		opusName = in.readString();
		authorName = in.readString();
		opusHash = in.readString();
		authorHeadUrl = in.readString();
		opusType = in.readInt();
	}

}
