/*
 * Pairs a count with a timestamp; the constructor takes the timestamp first and the count second.
 */
package com.zaltatro.common.userCenter;

public class CountTimestamp {
	int count;
	long timestamp;

	public CountTimestamp(long timestamp, int count) {
		this.count = count;
		this.timestamp = timestamp;
	}
	
	public int getCount() {
		return count;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
