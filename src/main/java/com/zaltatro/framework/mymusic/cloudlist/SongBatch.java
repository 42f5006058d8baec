package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

import java.util.ArrayList;

/**
 * One page of songs with its paging and load state; songs are appended in call order and never
 * deduplicated.
 */
public class SongBatch {
	private ArrayList<SongTransParam> songs = new ArrayList<SongTransParam>(0);
	private int total;
	private long timestamp;
	private int pageSize;
	private int pageNo;
	private int offset;
	private short state;
	private String label;
	private boolean loaded;
	private int version;
	
	/**
	 * Builds one SongTransParam from the arguments and appends it. songName must be non-null,
	 * since the constructor reads its length. Always returns true.
	 */
	public boolean addSong(int listId,int sourceType,String name,int count,int sort,int listVer,short quality,String songName,int timeout,String album,int lowBitrate,int hqBitrate,String mixHash,long createTime,int progress,int retryCount,String errorMsg,int transMode,int taskId,long endTime,boolean ready,MusicTransParamEnenty transParam,String extraInfo,int duration,int sampleRate,int bitrate){
		// songs can be null after setSongs(null), so the list is recreated here rather than
		// failing.
		if(songs == null)
			songs = new ArrayList<SongTransParam>(1);
		SongTransParam tSong = new SongTransParam(listId,sourceType,name,count,sort,listVer,quality,songName,timeout,album,lowBitrate,hqBitrate,mixHash,createTime,ready);
		tSong.setProgress(progress);
		tSong.setRetryCount(retryCount);
		tSong.setErrorMsg(errorMsg);
		tSong.setTransMode(transMode);
		tSong.setStartTime(DisplayUtils.getCurrentTime());
		tSong.setTaskId(taskId);
		tSong.setEndTime(endTime);
		tSong.setTransParam(transParam);
		tSong.setExtraInfo(extraInfo);
		tSong.setDuration(duration);
		tSong.setSampleRate(sampleRate);
		tSong.setBitrate(bitrate);
		songs.add(tSong);
		return true;
	}

	/**
	 * Returns the live list, so changes made by callers show up in this batch.
	 */
	public ArrayList<SongTransParam> getSongs() {
		return songs;
	}

	/**
	 * Keeps the given reference; null is allowed and the next addSong replaces it.
	 */
	public void setSongs(ArrayList<SongTransParam> songs) {
		this.songs = songs;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int page_size) {
		this.pageSize = page_size;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getVersion() {
		return version;
	}

	/** The answer's status: 144 when the list was read. */
	public int getStatus() {
		return state;
	}

	/** The list's version; the answer's list_ver is kept as the page size. */
	public int getDataVersion() {
		return pageSize;
	}

	/** The list's song count as the server gives it; the answer's count is kept as the offset. */
	public int getSongCount() {
		return offset;
	}

	/** The server's message for a failed page: its error code, kept as the label. */
	public String getErrorMsg() {
		return label;
	}

	/** The server's error code of a failed page, 0 when none was given. */
	public int getErrorCode() {
		try {
			return label == null ? 0 : Integer.parseInt(label);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
