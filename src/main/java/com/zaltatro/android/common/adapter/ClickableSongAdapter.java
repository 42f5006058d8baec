/*
 * Extends SongAdapter with a click listener that the constructor stores in a protected field for
 * subclasses to use.
 */
package com.zaltatro.android.common.adapter;

import android.view.View;

import com.zaltatro.common.base.AbsSkinActivity;

public abstract class ClickableSongAdapter extends SongAdapter{
	protected View.OnClickListener clickListener;

	public ClickableSongAdapter(AbsSkinActivity activity, View.OnClickListener clickListener) {
		super(activity);
		this.clickListener = clickListener;
	}
}
