/*
 * Handles a row's inset play icon. After reporting the click to the data collector, it reads the
 * row position from the view's fp tag and queues it in the adapter's pendingPositions. It then
 * starts the insert animation, whose PlayIconCallback triggers the adapter's refresh.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

class PlayIconClickListener implements View.OnClickListener {
    final AssetRecAdapter adapter;

    PlayIconClickListener(AssetRecAdapter adapter) {
        this.adapter = adapter;
    }

    public void handleClick(View view) {
        Integer integer = (Integer) view.getTag(R.id.fp);
        adapter.pendingPositions.add(integer);
        ActionSheetHelper.animateInsertSong(adapter.context, view, new PlayIconCallback(this));
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
