/*
 * Gson model of a list summary: a count, the list version, and an info array of untyped Objects
 * that Gson fills with maps, lists or primitives.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectListSummary {
	
	@SerializedName("count")
	private int count;
	@SerializedName("list_ver")
	private int listVer;
	@SerializedName("info")
	private List<Object> info;
	
	public int getCount() {
		return count;
	}
	
	public int getListVer() {
		return listVer;
	}
	
	public List<Object> getInfo() {
		return info;
	}

}
