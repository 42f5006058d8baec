/*
 * Bundles an MV with list display state (status, timestamp, title, sort index) and a TrackExtra
 * block of per-track flags and labels that is created on first access.
 */
package com.zaltatro.android.common.entity;

import com.zaltatro.framework.share.entity.ExtendTrace;

public class MvTrackInfo {
	private MV mv;
	private int status;
	private ExtendTrace extendTrace;
	private long timestamp;
	private String title;
	private TrackExtra trackExtra;
	private int sortIndex;

	public MV getMv() {
		return mv;
	}

	public void setMv(MV mv) {
		this.mv = mv;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ExtendTrace getExtendTrace() {
		return extendTrace;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TrackExtra getTrackExtra() {
		// Creating the block lazily means callers always get an object back and can write its
		// public fields straight away.
		if (trackExtra == null) {
			trackExtra = new TrackExtra();
		}
		return trackExtra;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public static class TrackExtra {
		/**
		 * Position starts at -1 while the other fields default to 0, false or null, so an unset
		 * position can be told apart from index 0.
		 */
		public int position = -1;
		public int level;
		public boolean hidden;
		public boolean locked;
		public boolean enabled;
		public String note;
		public String label;
	}
}
