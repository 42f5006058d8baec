/*
 * A mutable bean describing one bill of a singer: its id, title, cover, subtitle, position, count,
 * type and status.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

public class SingerBillInfo {
	/**
	 * The numeric fields start at 0 and the strings at null, until their setters are called.
	 */
	private long billId;
	private String title;
	private String cover;
	private String subtitle;
	/**
	 * Position and count are separate values; neither setter checks the other or checks its range.
	 */
	private int position;
	private int count;
	private int type;
	private int status;

	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
