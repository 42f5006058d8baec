/*
 * Single-method listener whose onRefresh takes no arguments and returns nothing.
 */
package com.zaltatro.android.userCenter.newest.request;

public interface RefreshCallback {
	public void onRefresh();
}
