/*
 * Holds a start and an end integer, both 0 by default; nothing here requires start to be at most
 * end.
 */
package com.zaltatro.common.musicfees.mediastore.entity;

/**
 * 起止区间
 * 
 */
public class Range {

	private int start;
	private int end;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

}
