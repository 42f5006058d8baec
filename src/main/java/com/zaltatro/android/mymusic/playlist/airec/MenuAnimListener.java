/*
 * Holds a menu item and view until a close animation ends, then passes them to the adapter's
 * handleMenuItem. getMenuItemId reports the held item's id through the callback interface.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuAnimListener implements AnimationHelper.AnimationCallback {
	final AiRecSongAdapter2 adapter;
	final MenuItem item;
	final View view;

	MenuAnimListener(final AiRecSongAdapter2 adapter, final MenuItem item,
			final View view) {
		this.adapter = adapter;
		this.item = item;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		adapter.handleMenuItem(item, view);
	}

	@Override
	public int getMenuItemId() {
		return item.getItemId();
	}
}
