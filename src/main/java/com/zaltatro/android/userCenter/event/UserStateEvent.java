/*
 * Event whose login flag and user id are fixed at construction, while count and index stay 0 until
 * their setters are called.
 */
package com.zaltatro.android.userCenter.event;

public class UserStateEvent {

	private boolean login;
	private long userId;
	private int count;
	private int index;

	public UserStateEvent(boolean login, long userId) {
		this.login = login;
		this.userId = userId;
	}

	public boolean isLogin() {
		return login;
	}

	public long getUserId() {
		return userId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
