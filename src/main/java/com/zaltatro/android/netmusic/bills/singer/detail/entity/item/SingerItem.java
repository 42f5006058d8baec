/*
 * The base class for singer list items: each subclass returns its view type, and all of them can
 * check whether the logged-in user has changed.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.common.environment.UserPrefs;

public abstract class SingerItem {
	private long userId;

	/**
	 * 返回条目的视图类型
	 */
	public abstract int getType();

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * 用户是否已切换（未登录时也返回true）
	 */
	public boolean isUserChanged() {
		// With no logged-in user the answer is true; otherwise it compares the current user id
		// with the id stored through setUserId, which is 0 until set.
		if (!UserPrefs.hasValidUser()) return true;
		return UserPrefs.getValidUserId() != userId;
	}
}
