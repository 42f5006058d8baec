/*
 * Completion callback that FavTagListener passes to MyMusicUtils.toggleFavorite; when the toggle
 * is done it clears the static FavImageView.isFavoriting flag.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.mymusic.MyMusicUtils;

class FavDoneListener implements MyMusicUtils.MyMusicCallback {
	final FavTagListener tagListener;

	FavDoneListener(final FavTagListener tagListener) {
		this.tagListener = tagListener;
	}

	@Override
	public void onFavDone() {
		FavImageView.isFavoriting = false;
	}

}
