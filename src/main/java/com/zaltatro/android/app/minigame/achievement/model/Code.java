/*
 * Holds one immutable string value, set once by the constructor.
 */
package com.zaltatro.android.app.minigame.achievement.model;

public class Code {
	public final String value;
	public Code(String value) {
		this.value = value;
	}
}
