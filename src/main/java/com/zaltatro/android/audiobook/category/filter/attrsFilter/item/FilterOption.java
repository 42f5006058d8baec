/*
 * Adds a selection flag, starting false, and a fixed sort order to the id, name and enabled state
 * passed to FilterItem; setSelected returns this so calls can chain.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter.item;

import com.zaltatro.android.audiobook.category.filter.panel.FilterItem;

public class FilterOption extends FilterItem {

	private boolean selected = false;
	private int sortOrder;

	public FilterOption(int id, String name, boolean enabled, int sortOrder) {
		super(id, name, enabled);
		this.sortOrder = sortOrder;
	}

	public FilterOption setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getSortOrder() {
		return sortOrder;
	}

}
