/*
 * Parcelable holder for a KGMusic plus extra fields, with a one-line debug description.
 * writeToParcel and CREATOR.readWrapper must keep the same order: flag, music, sourceType,
 * extraText, timestamp, tag, createTime, prop. position and buy are not written, so a copy read
 * back has position -1 and buy 0.
 */
package com.zaltatro.android.kuqun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;

public class KGMusicFavWrapper implements Parcelable {

	public KGMusic music;

	public String tag;

	public boolean flag;

	public long createTime;

	public int sourceType = -2;

	
	public String extraText;
	
	public int position = -1;
	
	public long timestamp;
	
	private int prop = -1;

	private int buy;

	/**
	 * Gives an empty string here and 0 from getMixId when music is null, so callers need not check
	 * it.
	 */
	public String getHashValue() {
		return music != null ? music.getHashValue() : "";
	}
	
	public long getMixId() {
		return music != null ? music.getMixId() : 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag2) {
		// The boolean travels as int 1 or 0 and reads back true only for 1.
		dest.writeInt(flag ? 1 : 0);
		dest.writeParcelable(music, flag2);//可能为null
		dest.writeInt(sourceType);
		dest.writeString(extraText);
		dest.writeLong(timestamp);
		dest.writeString(tag);
		dest.writeLong(createTime);
		dest.writeInt(prop);
	}
	
	@Override
	public String toString() {
		return describe(this);
	}
	
	/**
	 * Returns null for a null wrapper. Otherwise it returns one line ending in a newline, with
	 * tracker id, type and value joined by spaces, or nothing after trackerInfo= if music, its
	 * holder or its trackerInfo is null.
	 */
	public static String describe(KGMusicFavWrapper wrapper) {
		if(wrapper == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("KGMusicFavWrapper");
		builder.append("{kgMusic=").append(wrapper.music != null ? wrapper.music.getDisplayName() : null)
		.append(", hashValue=").append(wrapper.getHashValue())
		.append(", mixID=").append(wrapper.getMixId())
		.append(", prop=").append(wrapper.prop)
		.append(", buy=").append(wrapper.buy)
		.append(", trackerInfo=");
		
		String trackerInfo = "";
		if(wrapper.music != null && wrapper.music.getTrackerHolder() != null && wrapper.music.getTrackerHolder().trackerInfo != null) {
			TrackerInfo track = wrapper.music.getTrackerHolder().trackerInfo;
			trackerInfo = track.getId() 
					+ " " + track.getType() 
					+ " " + track.getValue();
		}
		builder.append(trackerInfo);
		builder.append("}\n");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<KGMusicFavWrapper> CREATOR = new Parcelable.Creator<KGMusicFavWrapper>() {
		@Override
		public KGMusicFavWrapper createFromParcel(Parcel source) {
			return readWrapper(source);
		}

		@Override
		public KGMusicFavWrapper[] newArray(int size) {
			return newWrapperArray(size);
		}

		public KGMusicFavWrapper readWrapper(Parcel source) {
			KGMusicFavWrapper wrapper = new KGMusicFavWrapper();
			wrapper.flag = source.readInt() == 1;
			// The KGMusic class loader is needed to unmarshal the nested object; a null music
			// reads back as null.
			wrapper.music = (KGMusic) source.readParcelable(KGMusic.class.getClassLoader());
			wrapper.sourceType = source.readInt();
			wrapper.extraText = source.readString();
			wrapper.timestamp = source.readLong();
			wrapper.tag = source.readString();
			wrapper.createTime = source.readLong();
			wrapper.prop = source.readInt();
			return wrapper;
		}

		public KGMusicFavWrapper[] newWrapperArray(int size) {
			return new KGMusicFavWrapper[size];
		}
	};
}
