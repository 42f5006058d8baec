/*
 * Holds one page of PlayerOpus items with its page number and total, together with set-only values
 * for timestamp, title, width, height and quality, and a public url field.
 */
package com.zaltatro.common.userCenter;

import java.util.ArrayList;

public class ShareInfo {
	public String url;
	private int total;
	private int page;
	private long timestamp;
	private String title;
	private int width;
	private int height;
	private int quality;
	private ArrayList<PlayerOpus> items;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public ArrayList<PlayerOpus> getItems() {
		return items;
	}
	public void setItems(ArrayList<PlayerOpus> items) {
		this.items = items;
	}
	/**
	 * False when items is null, which it is until setItems is called, and false for an empty list.
	 */
	public boolean hasItems() {
	    ArrayList<PlayerOpus> items = getItems();
	    return items != null && items.size() > 0;
	}
}
