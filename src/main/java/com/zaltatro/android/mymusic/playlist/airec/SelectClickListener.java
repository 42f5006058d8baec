/*
 * Handles a tap on a row's left icon for either adapter type. It reads the row position tagged
 * under R.id.fp, appends it to that adapter's selectedPositions and starts the insert-song
 * animation with an end listener. Each constructor sets exactly one of the two adapter fields, and
 * onClick branches on which one is non-null.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.view.View;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;


class SelectClickListener implements View.OnClickListener {

    final AiRecSongAdapter adapter;
    final AiRecSongAdapter2 adapter2;

    SelectClickListener(AiRecSongAdapter adapter) {
        this.adapter = adapter;
        this.adapter2 = null;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        if (adapter2 != null) {
            onSelectClick(v);
        } else if (v != null) {
            Integer pos = (Integer) v.getTag(R.id.fp);
            adapter.selectedPositions.add(pos);
            ActionSheetHelper.animateInsertSong(adapter.context, v, new SelectAnimEndListener(this));
        }
    }

	SelectClickListener(final AiRecSongAdapter2 adapter) {
		this.adapter = null;
		this.adapter2 = adapter;
	}

	public void onSelectClick(View v) {
		if (v != null) {
			Integer index = (Integer) v.getTag(R.id.fp);
			adapter2.selectedPositions.add(index);
			ActionSheetHelper.animateInsertSong(adapter2.context7, v,
					new SelectDoneListener(this));
		}
	}

}
