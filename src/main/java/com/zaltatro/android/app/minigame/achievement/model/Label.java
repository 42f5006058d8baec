/*
 * Holds one immutable string value, set once by the constructor.
 */
package com.zaltatro.android.app.minigame.achievement.model;

public class Label {
	public final String value;
	public Label(String value) {
		this.value = value;
	}
}
