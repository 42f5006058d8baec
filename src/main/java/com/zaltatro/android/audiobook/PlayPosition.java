/*
 * Mutable playback position and duration stored as longs. The no-arg constructor leaves both at 0,
 * and the other constructor sets only the position.
 */
package com.zaltatro.android.audiobook;

public class PlayPosition {
	
	private long position;

	private long duration;

	public PlayPosition() {
	}

	public PlayPosition(long pos) {
		this.position = pos;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

}
