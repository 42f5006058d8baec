/*
 * Pairs a LocalMusic with a selected flag that starts false and changes only through setSelected.
 */
package com.zaltatro.android.common.entity;

public class SelectableLocalMusic {

	private LocalMusic localMusic;
	private boolean selected;

	public LocalMusic getLocalMusic() {
		return localMusic;
	}

	public void setLocalMusic(LocalMusic localMusic) {
		this.localMusic = localMusic;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
