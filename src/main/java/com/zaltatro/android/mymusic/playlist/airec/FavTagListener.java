/*
 * Favourite-button listener for the rows of either AiRecSongAdapter2 or AiRecSongAdapter. The
 * constructor sets exactly one of the two adapter fields, and each method checks adapter1 first. A
 * click is recorded for data collection, and then MyMusicUtils toggles the favourite for the song
 * held in the view's tag, with a FavDoneListener as the callback. onTagClick passes the given flag
 * to the chosen adapter's favourite record only when a valid user is signed in and the tag is a
 * song.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.TagClickListener;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;

class FavTagListener implements TagClickListener {
	final AiRecSongAdapter2 adapter;
	final AiRecSongAdapter adapter1;

	FavTagListener(final AiRecSongAdapter2 adapter) {
		this.adapter = adapter;
		this.adapter1 = null;
	}

	FavTagListener(final AiRecSongAdapter adapter) {
		this.adapter = null;
		this.adapter1 = adapter;
	}

	@Override
	public void onTagClick(View view, Object tag, boolean fav) {
		if (UserPrefs.hasValidUser() && tag != null && tag instanceof KGSong) {
			if (adapter1 != null) {
				adapter1.updateFavState(fav, (KGSong) tag);
			} else {
				adapter.updateFav(fav, (KGSong) tag);
			}
		}
	}

	public void onFavClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof KGSong) {
			KGSong song = (KGSong) tag;
			boolean isScaleView = v instanceof ScaleAnimatorImageView;
			// isRay is true only for a ScaleAnimatorImageView whose showRay field is set.
			boolean isRay = isScaleView && ((ScaleAnimatorImageView) v).showRay;
			DebugLog.print("fav_ffa", "click view hashcode :" + v.hashCode()
					+ "---click file name :" + song.getFileName());
			MyMusicUtils.toggleFavorite(
					Initiator.create((adapter1 != null ? adapter1.fragment : adapter.fragment).getPageKey()),
					song,
					adapter1 != null ? adapter1.fragment : adapter.fragment,
					"",
					new FavDoneListener(this),
					isRay,
					isScaleView);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().onClick(v);
		} catch (Throwable th) {
		}
		onFavClick(v);
	}
}
