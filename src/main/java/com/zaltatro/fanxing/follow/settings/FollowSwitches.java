/*
 * Holds process-wide follow flags and a retry count in static fields, which default to false and 0
 * until set.
 */
package com.zaltatro.fanxing.follow.settings;

public class FollowSwitches {
	private static boolean enabled;
	
	private static boolean pending;
	
	private static int retryCount;
	
	public static void setEnabled(boolean v) {
		enabled = v;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void setRetryCount(int v) {
		retryCount = v;
	}
	
	/**
	 * Zero or any negative count reads as no retries.
	 */
	public static boolean hasRetryCount() {
		return retryCount > 0;
	}
	
	public static boolean isPending() {
		return pending;
	}
}
