/*
 * Extends Playlist with the state of an import: a state code, a progress value, start and end
 * times and a changed flag. copyFrom takes over another playlist's fields, and getImportStatusText
 * builds a status text from the state code.
 */
package com.zaltatro.android.common.entity;

public class ImportPlaylist extends Playlist{
	// 1 导入成功, 2 正在导入, 3 歌单已删除, 4 未识别到歌曲
	private int importState = 2;
	/**
	 * Since importState defaults to 2, a new object reads as importing, with progress at 0.
	 */
	private int importProgress=0;
	private long startTime;
	private long endTime;

	public int getImportState(){
		return importState;
	}
	
	
	public String getImportStatusText() {
		// Starts from the deleted-playlist text, so state 3 and any code other than 1, 2 and 4
		// return it; for example, importState 7 reads as the deleted text, while 4 gives the
		// no-songs-recognised text.
		String status = "歌单已删除";
		switch (importState) {
		case 1:
			status = "导入成功";
			break;
		case 2:
			status = "正在导入...";
			break;
		case 4:
			status = "未识别到歌曲";
			break;
		case 3:
			status = "歌单已删除";
			break;
		}

		return status;
	}
	
	public void setImportState(int importState){
		this.importState=importState;
	}
	
	public int getImportProgress(){
		return importProgress;
	}
	public void setImportProgress(int importProgress){
		this.importProgress=importProgress;
	}


	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * 导入歌单继承歌单数据
	 * @param list
	 */
	public void copyFrom(Playlist list) {
		// Copies the base playlist's fields one by one through the setters, with the songs going
		// over as JSON text. Import state, progress, times and the changed flag are left as they
		// were, so an object copied right after creation still reads as importing.
		this.setListId(list.getListId());
		this.setListName(list.getListName());
		this.setSongCount(list.getSongCount());
		this.setType(list.getType());
		this.setPosition(list.getPosition());
		this.setFavoriteCount(list.getFavoriteCount());
		this.setShareCount(list.getShareCount());
		this.setDataVersion(list.getDataVersion());
		this.setPermission(list.getPermission());
		this.setSubType(list.getSubType());
		this.setListType(list.getListType());
		this.setObjectId(list.getObjectId());
		this.setOriginId(list.getOriginId());
		this.setOname(list.getOname());
		this.setIconUrl(list.getIconUrl());
		this.setSongs(list.getSongsJson());
		this.setIntro(list.getIntro());
		this.setCreateTime(list.getCreateTime());
		this.setUpdateTime(list.getUpdateTime());
		this.setState(list.getState());
		this.setVersion(list.getVersion());
		this.setSortIndex(list.getSortIndex());
		this.setSpecialId(list.getSpecialId());
		this.setSource(list.getSource());
		this.setTypeFlag(list.getTypeFlag());
		this.setRank(list.getRank());
		this.setPlayCount(list.getPlayCount());
		this.setTagCount(list.getTagCount());
		this.setDeleted(list.isDeleted());
		this.setGlobalId(list.getGlobalId());
		this.setCollected(list.isCollected());
		this.setOrderType(list.getOrderType());
		this.setEditable(list.isEditable());
		this.setShareUrl(list.getShareUrl());
		this.setPubId(list.getPubId());
		this.setShareId(list.getShareId());
		this.setPinned(list.isPinned());
		this.setPubStatus(list.getPubStatus());
		this.setPubType(list.getPubType());
		this.setOffline(list.isOffline());
		this.setPrivate(list.isPrivate());
		this.setExtraInfo(list.getExtraInfo());
		this.setShared(list.isShared());
		this.setShareType(list.getShareType());
		this.setShareStatus(list.getShareStatus());
		this.setCover(list.getCover());
		this.setFeatured(list.isFeatured());
		
	}
	
	// Set once a progress report or a new cover updated the row after it was loaded.
	private boolean changed;

	public boolean isChanged() {
		return changed;
	}

	/**
	 * copyFrom does not touch this flag; only this setter changes it.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
