/*
 * Declares two argument-free hooks, onSuccess and onFailure, that pass no result data.
 */
package com.zaltatro.android.userCenter.newest.request;

public interface UserCenterCallback {
	public void onSuccess();
	public void onFailure();
}
