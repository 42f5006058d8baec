/*
 * Holds a rank, a position, a selection flag and any payload; the position is -1 unless one is
 * passed.
 */
package com.zaltatro.android.mymusic.personalfm;

public class PositionInfo {

	public int rank;
	public int position;
	public boolean selected;
	public Object payload;

	/**
	 * -1 marks that no position is set; rank stays 0 and selected stays false by Java defaults.
	 */
	public PositionInfo() {
		position = -1;
	}

	public PositionInfo(int rank) {
		position = -1;
		this.rank = rank;
	}

	public PositionInfo(int rank, int position) {
		this.position = -1;
		this.rank = rank;
		this.position = position;
	}
}
