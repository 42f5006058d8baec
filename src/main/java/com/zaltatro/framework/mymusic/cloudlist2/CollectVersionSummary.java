/*
 * Gson model of the current and previous total versions, with info entries left as untyped Objects
 * that Gson fills with maps or primitives.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectVersionSummary {

	@SerializedName("total_ver")
	private int totalVer;
	@SerializedName("pre_total_ver")
	private int preTotalVer;
	@SerializedName("info")
	private List<Object> info;
	
	public int getTotalVer() {
		return totalVer;
	}
	
	public List<Object> getInfo() {
		return info;
	}
	
	public int getPreTotalVer() {
		return preTotalVer;
	}
	
}
