package com.zaltatro.android.mymusic.playlist.airec;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * Queues the row position from the R.id.fp tag and starts the insert animation. Playing happens
 * later, in SelectDoneListener.
 */
class SelectClickListener implements View.OnClickListener {
	final AiRecSongAdapter2 adapter;

	SelectClickListener(final AiRecSongAdapter2 adapter) {
		this.adapter = adapter;
	}

	public void onSelectClick(View v) {
		if (v != null) {
			Integer index = (Integer) v.getTag(R.id.fp);
			adapter.selectedPositions.add(index);
			ActionSheetHelper.animateInsertSong(adapter.context7, v,
					new SelectDoneListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().onClick(v);
		} catch (Throwable th) {
		}
		onSelectClick(v);
	}
}
