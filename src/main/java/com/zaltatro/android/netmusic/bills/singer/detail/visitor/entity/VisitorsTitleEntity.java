/*
 * Represents a section header row in the visitor list, holding a title, a count and a click
 * listener, and reports item type 0 to tell it apart from visitor rows.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.view.View;

@SuppressLint("ParcelCreator")
public class VisitorsTitleEntity implements IVisitorsEntity {

	private String title;
	private int count;
	private View.OnClickListener clickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, and the class has no CREATOR, which the lint suppression on the class
	 * allows.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
