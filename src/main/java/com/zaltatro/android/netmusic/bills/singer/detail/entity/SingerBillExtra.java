/*
 * A mutable bean holding one extra entry for a singer's bill: label, description, index, link, an
 * integer flag and an untyped payload.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

public class SingerBillExtra {
	private String label;
	private String desc;
	private int index;
	/**
	 * The payload is untyped, so readers must cast it to whatever type the writer stored.
	 */
	private Object extra;
	private String url;
	/**
	 * Like index, the flag is 0 until it is set.
	 */
	private int flag;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
