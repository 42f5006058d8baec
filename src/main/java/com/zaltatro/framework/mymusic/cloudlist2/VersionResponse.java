/*
 * Gson model carrying only the total version and the one before it; a missing key leaves 0.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
	
	@SerializedName("total_ver")
	private int totalVer;
	@SerializedName("pre_total_ver")
	private int preTotalVer;

	public int getPreTotalVer() {
		return preTotalVer;
	}
	
	public int getTotalVer() {
		return totalVer;
	}

}
