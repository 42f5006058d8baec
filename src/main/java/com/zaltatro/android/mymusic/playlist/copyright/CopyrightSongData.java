/*
 * Holds the counts from a batch of songs (total, success, skip, fail and pending) together with
 * the songs themselves, both as a list and as an Integer-keyed map. It has no logic beyond getters
 * and setters, so every value is whatever the caller last set, and fields that were never set stay
 * at zero or null.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.HashMap;
import java.util.List;

public class CopyrightSongData {
	private int pendingCount;
	private HashMap<Integer, KGMusic> songMap;
	private int successCount;
	private int skipCount;
	private int failCount;
	private int totalCount;
	private List<KGMusic> songList;

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public HashMap<Integer, KGMusic> getSongMap() {
		return this.songMap;
	}

	public void setSongMap(HashMap<Integer, KGMusic> songMap) {
		this.songMap = songMap;
	}

	public int getFailCount() {
		return this.failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getSkipCount() {
		return this.skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public int getSuccessCount() {
		return this.successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public List<KGMusic> getSongList() {
		return this.songList;
	}

	public void setSongList(List<KGMusic> songList) {
		this.songList = songList;
	}
}
