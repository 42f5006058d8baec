/*
 * Holds a song's details: file and audio figures, separate hashes for variants, lyric, cover and
 * path URLs, album and track data, credit lists and an extra description. The two credit types are
 * ArrayLists of AuthorFollowEntity with an added displayName, so they can be iterated and sized
 * like lists while also carrying one text line. There is no logic here: each getter returns the
 * field as last set, or null or 0 if it was never set.
 */
package com.zaltatro.android.common.entity;

import com.zaltatro.android.app.player.entity.AuthorFollowEntity;

import java.util.ArrayList;

public class SongDetail {
	private int fileId;
	private int bitrate;
	/**
	 * Duration and timeLength are separate fields; nothing here derives one from the other or
	 * fixes their units.
	 */
	private int duration;
	/**
	 * Being an int, the size can hold at most 2,147,483,647.
	 */
	private int fileSize;
	private String hash;
	private String fileName;
	private String extra;
	private int category;
	private int rank;
	private String lyricUrl;

	private int quality;
	private String pathUrl;
	/**
	 * The MV and SQ hashes are set apart from hash, and no code here links the three.
	 */
	private String mvHash;
	private String sqHash;
	private int playCount;

	private String albumName;
	private long timeLength;
	private int trackNo;
	private String coverUrl;
	private String author;

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public int getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public String getMvHash() {
		return mvHash;
	}

	public void setMvHash(String mvHash) {
		this.mvHash = mvHash;
	}

	public String getSqHash() {
		return sqHash;
	}

	public void setSqHash(String sqHash) {
		this.sqHash = sqHash;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	/** The song's musicians (its performers), with the name line they show under. */
	private SongTitleInfo musicians;
	/** The song's composers and lyricists, with the name line they show under. */
	private ArtistInfo composers;
	/**
	 * The year is kept as text, not parsed into a number.
	 */
	private String publishYear;
	private ExtraInfo extraInfo;

	/**
	 * Returns the stored list object itself, so entries added through it show up in this detail.
	 */
	public SongTitleInfo getMusicians() {
		return musicians;
	}

	public void setMusicians(SongTitleInfo musicians) {
		this.musicians = musicians;
	}

	public ArtistInfo getComposers() {
		return composers;
	}

	public void setComposers(ArtistInfo composers) {
		this.composers = composers;
	}

	public String getPublishYear() {
		return publishYear;
	}

	public void setPublishYear(String publishYear) {
		this.publishYear = publishYear;
	}

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	/** The song's musicians, each one a followable author, and the line of their names. */
	public static class SongTitleInfo extends ArrayList<AuthorFollowEntity> {
		/**
		 * This text is set on its own and is not built from the list entries.
		 */
		public String displayName;
	}

	/** The song's composers, each one a followable author, and the line of their names. */
	public static class ArtistInfo extends ArrayList<AuthorFollowEntity> {
		/**
		 * This text is set on its own and is not built from the list entries.
		 */
		public String displayName;
	}

	/** More about the song: a description to show under its details. */
	public static class ExtraInfo {
		/**
		 * This is the only field of the block, and it is null until set.
		 */
		private String description;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
