/*
 * Holds one menu entry's title, ID, label, icon, state flags and colors, and passes view clicks on
 * to its listener after recording them for data collection.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

public class MenuItem2 implements View.OnClickListener {
	private Bitmap icon;
	/**
	 * New items start visible, disabled and unchecked.
	 */
	private boolean visible = true;
	private boolean enabled = false;
	private boolean checked = false;
	/**
	 * Both colors default to opaque white in ARGB form.
	 */
	private int textColor = 0xffffffff;
	private int backgroundColor = 0xffffffff;
	private String title;
	private String label;
	private int itemId;
	private OnMenuItemClickListener listener;
	private Intent intent;

	public MenuItem2(String title, int itemId, OnMenuItemClickListener listener) {
		this.title = title;
		this.itemId = itemId;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public int getItemId() {
		return itemId;

	}

	public void setLabel(String lab) {
		this.label = lab;

	}

	public String getLabel() {
		return label;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;

	}

	public void setChecked(boolean checked, String iconText, Drawable d) {
		this.checked = checked;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;

	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Passes the item itself along with the view, so one listener can tell items apart by
	 * getItemId; with no listener, the click is dropped.
	 */
	public void dispatchClick(View view) {
		if (listener != null) {
			listener.onItemSelected(view, this);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Returns this so that the color setters can be chained.
	 */
	public MenuItem2 setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public MenuItem2 setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public static interface OnMenuItemClickListener {
		void onItemSelected(View view, MenuItem2 menuItem);
	}

	/**
	 * Created on the first call and then reused, so callers can add extras to the same Intent
	 * across calls.
	 */
	public Intent getIntent() {
		if (intent == null) {
			intent = new Intent();
		}
		return intent;
	}

	@Override
	public void onClick(View v) {
		//数据收集回调
		try{
			// Failures in click collection are ignored so that dispatch still happens.
			DataCollector.getInstance().collectClick(v);					
		}catch (Throwable e) {
		}
		dispatchClick(v);		
	}
}
