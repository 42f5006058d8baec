/*
 * Holds one flag saying whether a photo is selected.
 */
package com.zaltatro.android.userCenter.photo.event;

public class PhotoSelection {
	public PhotoSelection(boolean selected) {
		this.selected = selected;
	}
	
	public boolean selected;
}
