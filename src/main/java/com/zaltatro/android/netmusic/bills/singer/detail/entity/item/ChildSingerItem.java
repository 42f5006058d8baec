/*
 * A singer list item of view type 13. It carries a child bean, a selected flag and a listener for
 * taps on the row.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SectionViewHolder;

public class ChildSingerItem extends SingerItem {

	/**
	 * Starts unselected; only setSelected changes it.
	 */
	private boolean selected;

	private ChildBean child;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Who hears the taps on the group's row. */
	private SectionViewHolder.ChildListener singer;

	public SectionViewHolder.ChildListener getSinger() {
		return singer;
	}

	public void setSinger(SectionViewHolder.ChildListener singer) {
		this.singer = singer;
	}

	public ChildBean getChild() {
		return child;
	}

	public void setChild(ChildBean child) {
		this.child = child;
	}

	@Override
	public int getType() {
		// The fixed view type, so the list can choose the layout for this row.
		return 13;
	}
}
