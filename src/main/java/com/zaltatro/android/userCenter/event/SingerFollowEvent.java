/*
 * Event about a singer's follow state, built in one of two shapes. The three-argument constructor
 * sets both ids and the handled flag, leaving focus false and followFocus 0. The two-argument one
 * sets only the singer id and focus, leaving the user id 0 and handled false. Setters return the
 * event itself so fields can be added in a chain. toString lists all five fields for logging, e.g.
 * singerId = 5, singerUserId = 0, followFocus = 0, isFocus = true, isHandled = false.
 */
package com.zaltatro.android.userCenter.event;

public class SingerFollowEvent {

	private long singerId;
	private long singerUserId;
	private boolean focus;
	private boolean handled;
	private int followFocus;

	public SingerFollowEvent(long singerId, long singerUserId, boolean isHandled) {
		this.singerId = singerId;
		this.singerUserId = singerUserId;
		this.handled = isHandled;
	}

	/** The singer was followed (focus) or unfollowed. */
	public SingerFollowEvent(long singerId, boolean focus) {
		this.singerId = singerId;
		this.focus = focus;
	}

	public SingerFollowEvent setFocus(boolean focus) {
		this.focus = focus;
		return this;
	}

	public SingerFollowEvent setFollowFocus(int followFocus) {
		this.followFocus = followFocus;
		return this;
	}

	public SingerFollowEvent setHandled(boolean isHandled) {
		this.handled = isHandled;
		return this;
	}

	public long getSingerId() {
		return singerId;
	}

	/** The user id of the singer's account. */
	public long getUserId() {
		return singerUserId;
	}

	public boolean isFocus() {
		return focus;
	}

	public boolean isHandled() {
		return handled;
	}

	public int getFollowFocus() {
		return followFocus;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("singerId = ");
		sb.append(singerId);
		sb.append(", singerUserId = ");
		sb.append(singerUserId);
		sb.append(", followFocus = ");
		sb.append(followFocus);
		sb.append(", isFocus = ");
		sb.append(focus);
		sb.append(", isHandled = ");
		sb.append(handled);
		return sb.toString();
	}

}
