/*
 * Collects SongTransParam entries for upload together with paging, priority, count and index
 * values, plus a list of ids. addSong builds each entry and attaches its extra info and a flag.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import java.util.ArrayList;

public class SongUploadBatch {
	/**
	 * The list starts with capacity 0. addSong recreates it if it is ever null.
	 */
	private ArrayList<SongTransParam> songs = new ArrayList<SongTransParam>(0);
	private short priority;
	private long updateTime;
	private int pageSize;
	private int pageNo;
	private int total;
	private ArrayList<Long> ids = new ArrayList<Long>();
	private int flag = 0;
	private int count,index;
	
	/**
	 * Always returns true. isVip is stored through setSelected on the new entry.
	 */
	public boolean addSong(int listId,int sourceType,String name,int count,int sort,int listVer,short quality,String songName,int timeout,String album,int lowBitrate,int hqBitrate,String mixHash,long createTime,boolean ready,String extraInfo,boolean isVip){
		if(songs == null)
			songs = new ArrayList<SongTransParam>(1);
		SongTransParam tSong = new SongTransParam(listId,sourceType,name,count,sort,listVer,quality,songName,timeout,album,lowBitrate,hqBitrate,mixHash,createTime,ready);
		tSong.setExtraInfo(extraInfo);
		tSong.setSelected(isVip);
		songs.add(tSong);
		return true;
	}
	
	/**
	 * The short priority is widened to int on return.
	 */
	public int getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}
	
	/**
	 * Only positive ids are kept, so 0 and negative ids are dropped. Duplicates are added again.
	 */
	public void addId(long id){
		if(id > 0)
			ids.add(id);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public void setCount(int count){
		this.count = count;
	}

	public void setIndex(int index){
		this.index = index;
	}	
}
