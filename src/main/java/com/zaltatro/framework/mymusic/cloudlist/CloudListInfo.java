/*
 * Holds one cloud list's metadata and converts it into a Playlist. Values arrive through the
 * setters and are read back mainly by toPlaylist, which copies every field except status and
 * originalId, several of them under different names. availability() is derived from priority, and
 * getModifyTime() reads updateTime.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.android.common.entity.Playlist;

/**
 * 云列表实体
 */
public class CloudListInfo {

	private long userId;

	private String description;

	private int trackCount;

	private String coverUrl;
	private String extra;
	private String extraInfo;
	private int fileCount;
	private int status;
	private int type;
	private int count;
	private int level;
	private int version;
	private String title;
	private int quality;
	private boolean syncable;
	private long lastSync;
	private int mode;
	private String cover;
	private boolean collaborative;
	private boolean shared;
	private boolean hidden;
	private boolean deleted;
	/**
	 * Reaches the playlist twice: directly as the pub type, and through availability(), where a
	 * negative value means unavailable.
	 */
	private int priority;
	private int ranking;
	private int playCount;
	private int shareCount;
	private String tags;
	private long updateTime;
	/**
	 * Copied into the playlist as its order type.
	 */
	private int sortOrder;

	// priority 不小于 0 时返回 1, 否则返回 0
	public int availability() {
		return priority >= 0 ? 1 : 0;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/** The id of the list that this one was made from (the server's list_create_listid). */
	public void setListCreateListId(int originalId) {
		this.originalId = originalId;
	}

	public int getOriginalId() {
		return originalId;
	}

	/**
	 * Set only through setListCreateListId; toPlaylist does not copy it.
	 */
	private int originalId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getFileCount() {
		return this.fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQuality() {
		return this.quality;
	}

	public void setSyncable(boolean isSyncable) {
		this.syncable = isSyncable;
	}

	/**
	 * Several fields change names on the way: count becomes the list version, fileCount the list
	 * type, syncable the featured flag, collaborative the private flag, priority the pub type,
	 * ranking the state and tags the global id.
	 */
	public Playlist toPlaylist() {
		Playlist playlist = new Playlist();
		playlist.setType(this.type);
		// type holds the server's list id (CollectListFetcher fills it from listid); the playlist
		// keeps that id as its server list id.
		playlist.setServerListId(this.type);
		// A list of the cloud is stored at position 2, where the cloud lists are looked up.
		playlist.setPosition(2);
		playlist.setListName(this.title);
		playlist.setSource(2);
		playlist.setVersion(this.version);
		playlist.setListVersion(this.count);
		// A list of type 1 always gets sort index 0. Any other list uses its level, so type 3 with
		// level 5 sorts at 5.
		playlist.setSortIndex(this.type == 1 ? 0 : this.level);
		playlist.setListType(this.fileCount);
		playlist.setIconUrl(this.coverUrl);
		playlist.setOrderType(this.sortOrder);
		playlist.setExtraInfo(this.extraInfo);
		playlist.setSongsJson(this.extra);
		playlist.setSongCount(getTrackCount());
		playlist.setUserId(String.valueOf(getUserId()));
		playlist.setDescription(getDescription());
		// The narrowing cast keeps only the low 32 bits of lastSync.
		playlist.setLastSync((int) this.lastSync);
		playlist.setQuality(getQuality());
		playlist.setAvailability(availability());
		playlist.setFeatured(this.syncable);
		playlist.setMode(this.mode);
		playlist.setCover(this.cover);
		playlist.setHidden(this.hidden);
		playlist.setPrivate(this.collaborative);
		playlist.setPubType(this.priority);
		playlist.setState(this.ranking);
		playlist.setShared(this.shared);
		playlist.setDeleted(this.deleted);
		playlist.setPlayCount(this.playCount);
		playlist.setShareCount(this.shareCount);
		playlist.setGlobalId(this.tags);
		playlist.setUpdateTime(this.updateTime);
		if (this.extra != null) {
			playlist.setSongsJson(this.extra);
		}

		return playlist;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCollaborative(boolean collaborative) {
		this.collaborative = collaborative;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {

		this.priority = priority;
	}

	public int getRanking() {
		return this.ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/** When the server last changed the list. */
	public long getModifyTime() {
		return updateTime;
	}
}
