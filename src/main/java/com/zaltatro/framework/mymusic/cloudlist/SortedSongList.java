/*
 * Keeps cloud list entries in an ordered list, along with header values for status, count, total
 * and timestamp. addSorted places each new item by scanning backward for the last entry that
 * isOrderedBefore ranks ahead of it.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import java.util.ArrayList;

/**
 * 按顺序排列的云列表集合
 */
public class SortedSongList {

	private short status;
	private int count;
	private int total;
	private long timestamp;
	
	private ArrayList<CloudListInfo> items = null;
	

	public SortedSongList() {
		items = new ArrayList<CloudListInfo>();
	}
	
	
	/**
	 * 按 level 和 type 的顺序把 item 插入集合, 总是返回 true
	 * @param item
	 * @return
	 */
	public boolean addSorted(CloudListInfo item){
		
		CloudListInfo cloudListInfo ;
		 
		if(items.size()>0){
			int index = items.size() - 1;
			int lastSongId = items.size() -1;
			
			// Scans from the end for the last entry ranked ahead of item and inserts the item
			// right after it. If none is found, index ends at -1.
			for (int i = index; i >= 0; i--) {
				cloudListInfo = items.get(i);
				if (isOrderedBefore(cloudListInfo, item)) {
					index = i;
					break;
			   }
					index = -1;
			}
			//指定插入元素的位置
			if((lastSongId==index)){
				items.add(item);
				return true;
			} else if (index != -1) {
				items.add(index + 1, item);
				return true;
			} else {
				// With no entry ranked ahead, the item goes in at position 1, keeping the current
				// first entry in front.
				items.add(1, item);
				return true;
			}
		}else {
			items.add(item);
			return true;
		}
	}


	/**
	 * Orders by ascending level, and within one level by descending type, with new items placed
	 * after equal ones. Adding level 1 type 3 to [level 1 type 5, level 1 type 2] places it
	 * between the two.
	 */
	private boolean isOrderedBefore(CloudListInfo a ,CloudListInfo b) {
		int aLevel = a.getLevel();
		int bLevel = b.getLevel();
		if (aLevel < bLevel) {
			return true;
		} else if (a.getLevel() == b.getLevel()) {
			return (a.getType() < b.getType()) ? false : true;
		} else
			return false;
	}

	
	
	public void setTimestamp(long timeStamp){
		this.timestamp =timeStamp;
	}
	
	public void setCount(int count){
		this.count =count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int totalCount) {
		this.total = totalCount;
	}

	public ArrayList<CloudListInfo> getItems() {
		return items;
	}

	public short getStatus(){
		return this.status;
	}

	public void setStatus(short s) {
		this.status = s;
	}
}
