/*
 * Carries a playlist or song to be shared: track details, image URLs, an optional song list, an
 * ExtendTrace with statistics context, and the playlist's ids and owner. It moves between
 * components as a Parcelable, but writeToParcel sends only part of its state, in a fixed order
 * that the CREATOR's readFromParcel mirrors. Any field it leaves out comes back as its default
 * (null, 0 or false) on the receiving side. Several setters return this so that share pages can
 * chain them.
 */
package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.share.ShareImageProvider;

import java.util.List;

public class ShareList implements Parcelable, ShareImageProvider {

	/**
	 * Starts at Integer.MIN_VALUE rather than 0 and is the first value written, so a received list
	 * carries the sender's status, including this initial value if it was never set.
	 */
	private int status = Integer.MIN_VALUE;

	/**
	 * title is not written to the parcel, so it is null on the receiving side.
	 */
	private String title = null;
	private String name;
	private String artist;
	private String album;
	private String cover;
	private int duration;
	private long timestamp;
	private int bitrate;
	private String url;
	private String path;
	private String lyricUrl;
	private String genre;
	private long addTime;
	private int playCount;
	private String remark;
	private String source;
	/**
	 * Public fields that the CREATOR assigns directly; the chaining setters below also set them,
	 * and they are what ShareImageProvider callers receive.
	 */
	public String imageUrl = null;
	public String thumbUrl = null;
	private String summary;
	private boolean checked;
	// Not written to the parcel: startTime, pageNo, listType, label, total
	private long startTime;
	private int pageNo;
	private int listType;
	private String label;
	private int total;
	private String hash;
	private int position;
	/**
	 * songs is not parceled; setSongs keeps the caller's list by reference rather than copying it,
	 * so later changes the caller makes to that list show through getSongs.
	 */
	private List<KGMusic> songs;

	/**
	 * ExtendTrace's own parcel layout leaves out its extra, position, shareFrom and publishType,
	 * so a trace that passes through a parcel comes back without them.
	 */
	private ExtendTrace trace;
	private String message;
	// Not written to the parcel either: the playlist's ids, its owner and its intro, which the share
	// panel of the same process reads.
	private int specialId;
	private String globalId;
	private long oid;
	private int orid;
	private String intro;
	// Not written to the parcel: where the share started and the share's list type code.
	private String shareFrom;
	private String shareListType;

	/**
	 * Unlike title and pageNo, position is parceled, as the final value.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}
	@Override
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * ShareList().setImageUrl(a).setThumbUrl(b).
	 */
	public ShareList setImageUrl (String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}
	public ShareList setThumbUrl (String thumbUrl) {
		this.thumbUrl = thumbUrl;
		return this;
	}

	public List<KGMusic> getSongs() {
		return songs;
	}

	public void setSongs(List<KGMusic> songs) {
		this.songs = songs;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String Hash) {
		this.hash = Hash;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getAddTime() {
		return addTime;
	}



	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** The share source as the share pages chain it; the same value as {@link #setSource(String)}. */
	public ShareList setShareSource(String source) {
		setSource(source);
		return this;
	}

	/** The channel the share goes out through, kept with the list for its report. */
	public ShareList setShareChannel(String shareChannel) {
		// shareChannel is declared just below and is not parceled, so the channel stays only with
		// this instance.
		this.shareChannel = shareChannel;
		return this;
	}

	private String shareChannel;

	/** A numeric source (the page the share started from) kept as its text. */
	public void setSource(int source) {
		// For example, setSource(3) stores "3", which getSource returns and writeToParcel sends
		// like any other source string.
		this.source = String.valueOf(source);
	}

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	/** The playlist's global collection id; empty for lists that have none. */
	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	/** The user id of the list's owner. */
	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	/** The list's orid as the list page hands it over with the owner id (0 when absent). */
	public int getOrid() {
		return orid;
	}

	public void setOrid(int orid) {
		this.orid = orid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(cover);
		dest.writeInt(duration);
		dest.writeLong(timestamp);
		dest.writeInt(bitrate);
		dest.writeString(url);
		dest.writeString(path);
		dest.writeString(lyricUrl);
		dest.writeString(genre);
		dest.writeLong(addTime);
		dest.writeInt(playCount);
		dest.writeString(remark);
		dest.writeString(source);
		dest.writeString(imageUrl);
		dest.writeString(thumbUrl);
		dest.writeString(summary);
		// The boolean is written as 1 or 0; readFromParcel treats only 1 as true.
		dest.writeInt(checked ? 1 : 0);
		dest.writeString(hash);
		// writeParcelable writes the trace's class name before its fields, and a null trace is
		// written as a null marker that reads back as null.
		dest.writeParcelable(trace, flags);
		dest.writeString(message);
		// position is the last value written; any new value must be read at the matching point in
		// readFromParcel.
		dest.writeInt(position);
	}

	public ExtendTrace getTrace() {
		return trace;
	}

	/**
	 * Chainable; here shareFrom is a string, unlike the int shareFrom that ExtendTrace keeps.
	 */
	public ShareList setShareFrom(String shareFrom) {
		this.shareFrom = shareFrom;
		return this;
	}

	public ShareList setShareListType(String shareListType) {
		this.shareListType = shareListType;
		return this;
	}

	public void setTrace(ExtendTrace trace) {
		this.trace = trace;
	}

	/**
	 * Rebuilds a ShareList through its no-argument constructor, reading each value in the exact
	 * order writeToParcel wrote it.
	 */
	public static final Creator<ShareList> CREATOR = new Creator<ShareList>() {
		@Override
		public ShareList createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public ShareList[] newArray(int size) {
			return newShareListArray(size);
		}

		public ShareList readFromParcel(Parcel source) {
			ShareList list = new ShareList();
			list.setStatus(source.readInt());
			list.setName(source.readString());
			list.setArtist(source.readString());
			list.setAlbum(source.readString());
			list.setCover(source.readString());
			list.setDuration(source.readInt());
			list.setTimestamp(source.readLong());
			list.setBitrate(source.readInt());
			list.setUrl(source.readString());
			list.setPath(source.readString());
			list.setLyricUrl(source.readString());
			list.setGenre(source.readString());
			list.setAddTime(source.readLong());
			list.setPlayCount(source.readInt());
			list.setRemark(source.readString());
			list.setSource(source.readString());
			// These four are assigned directly; summary and checked also have setters, which would
			// give the same result.
			list.imageUrl = source.readString();
			list.thumbUrl = source.readString();
			list.summary = source.readString();
			list.checked = source.readInt() == 1;
			list.setHash(source.readString());
			// ExtendTrace's class loader is passed so that the trace class can be found while
			// unparcelling; a null trace written by the sender comes back as null.
			list.setTrace((ExtendTrace) source.readParcelable(ExtendTrace.class.getClassLoader()));
			list.setMessage(source.readString());
			list.setPosition(source.readInt());
			return list;
		}

		// Returns an array of the requested size with every slot null.
		public ShareList[] newShareListArray(int size) {
			return new ShareList[size];
		}
	};

}
