/*
 * Groups SongSyncItem entries with page and priority values. The item list is created in the
 * constructor and has no setter, so it is never null. getItems returns that live list, so changes
 * made by callers show up in the group.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import java.util.ArrayList;

public class SongSyncGroup {
	private ArrayList<SongSyncItem> items;
	private short priority;
	private long updateTime;
	/**
	 * pageSize, pageNo and updateTime have setters only.
	 */
	private int pageSize;
	private int pageNo;
	private int total;
	
	public SongSyncGroup(){
		items = new ArrayList<SongSyncItem>();
	}
	
	public void addItem(SongSyncItem item){
		items.add(item);
	}
	
	public ArrayList<SongSyncItem> getItems(){
		return items;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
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
}
