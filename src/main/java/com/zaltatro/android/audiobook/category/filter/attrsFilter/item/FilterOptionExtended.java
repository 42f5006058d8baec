/*
 * Extends FilterOption with two counters, count and total, both starting at 0, whose setters
 * return this so they chain, e.g. new FilterOptionExtended(1, "a", true,
 * 0).setCount(3).setTotal(10).
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter.item;

public class FilterOptionExtended extends FilterOption {
	
	private int count = 0;
	private int total = 0;

	public FilterOptionExtended(int id, String name, boolean enabled,
			int sortOrder) {
		super(id, name, enabled, sortOrder);
	}
	
	public int getCount() {
		return count;
	}
	
	public FilterOptionExtended setCount(int count) {
		this.count = count;
		return this;
	}
	
	public int getTotal() {
		return total;
	}
	
	public FilterOptionExtended setTotal(int total) {
		this.total = total;
		return this;
	}
}
