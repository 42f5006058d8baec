/*
 * Describes one cut of an audio file: source path, start and end of the cut, offsets, speed, gain,
 * fade, padding and tag metadata. It can be parceled or duplicated. The Parcel constructor and
 * writeToParcel share one order, which starts with the tag fields and differs from the declaration
 * order, so both must be edited together. clone and copy both return a shallow field copy made by
 * Object.clone.
 */
package com.zaltatro.ktv.android.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrimmingInfo implements Parcelable, Cloneable {
	public String sourcePath; // the file
	public long startTime; // the cut start time
	public long endTime; // the cut end time
	/**
	 * Starts at 0 for a new object; the Parcel constructor overwrites it with the value that was
	 * sent.
	 */
	public int startOffset = 0; // the start offset

	private String title;
	private String artist;
	private String album;
	private int trackId;
	private String genre;
	private String comment;

	public float speed;
	public float gainVolume;
	public int fadeMode;

	public String label;

	public int leftPadding;
	public int rightPadding;

	public int version;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, which catches the exception itself, so this call never actually
		// throws.
		return copy();
	}

	public TrimmingInfo() {
	}

	protected TrimmingInfo(Parcel in) {
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		trackId = in.readInt();
		genre = in.readString();
		comment = in.readString();
		startTime = in.readLong();
		endTime = in.readLong();
		sourcePath = in.readString();
		startOffset = in.readInt();
		speed = in.readFloat();
		gainVolume = in.readFloat();
		fadeMode = in.readInt();
		label = in.readString();
		leftPadding = in.readInt();
		rightPadding = in.readInt();
		version = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeInt(trackId);
		dest.writeString(genre);
		dest.writeString(comment);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(sourcePath);
		dest.writeInt(startOffset);
		dest.writeFloat(speed);
		dest.writeFloat(gainVolume);
		dest.writeInt(fadeMode);
		dest.writeString(label);
		dest.writeInt(leftPadding);
		dest.writeInt(rightPadding);
		dest.writeInt(version);
	}

	public static final Creator<TrimmingInfo> CREATOR = new Creator<TrimmingInfo>() {
		public TrimmingInfo createFromParcel(Parcel source) {
			return new TrimmingInfo(source);
		}

		@Override
		public TrimmingInfo[] newArray(int size) {
			return new TrimmingInfo[size];
		}
	};

	public TrimmingInfo copy() {
		try {
			// Object.clone copies each field value; because this class implements Cloneable the
			// call succeeds, so the null return below is not reached for TrimmingInfo or its
			// subclasses.
			return (TrimmingInfo) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
