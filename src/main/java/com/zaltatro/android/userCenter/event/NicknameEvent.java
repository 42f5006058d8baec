/*
 * Event carrying a nickname string in a public, mutable field.
 */
package com.zaltatro.android.userCenter.event;

public class NicknameEvent {
	public String nickname;

	public NicknameEvent(String nickname) {
		this.nickname = nickname;
	}
}
