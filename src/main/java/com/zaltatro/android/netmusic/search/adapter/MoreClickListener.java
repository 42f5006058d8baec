/*
 * Handles taps on a row's more icon: it reads the row position from the view tag, checks network
 * state for fee-restricted songs, and then runs the insert animation whose callback starts
 * playback.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.Song4LyricSearch;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeStatusUtils;
import com.zaltatro.framework.scan.ScanStateHelper;

class MoreClickListener implements OnClickListener {

    final LyricSearchAdapter adapter;

    MoreClickListener(LyricSearchAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * The tag must hold the Integer position that getView sets. Songs with an enforced fee
     * restriction and a scan state other than 1 or 2 need both a network and an online
     * environment; if either is missing, a toast or an offline hint shows and nothing plays.
     */
    public void onDownloadClick(View v) {
        int postion = (Integer) v.getTag();
        Song4LyricSearch song = adapter.getItem(postion);
        if (song == null)
            return;
        int highQuality = ScanStateHelper.getScanState(song, 1000);
        if (FeeStatusUtils.hasFeeRestriction(song.getChargeType())&&
                FeeStatusUtils.isRestrictionEnforced(song.getChargeType())
                && highQuality != 2 && highQuality != 1){
            if (!DisplayUtils.hasNetwork(LyricSearchAdapter.fragmentOf(adapter).getContext())) {
                LyricSearchAdapter.fragmentOf(adapter).showToast(R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineHint(LyricSearchAdapter.fragmentOf(adapter).getContext());
                return;
            }
        }

        // The position is captured now and carried to playHandler once the animation ends.
        ActionSheetHelper.animateInsertSong(LyricSearchAdapter.contextOf(adapter), v, new PlayCheckCallback(this, postion));
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {

        }
        onDownloadClick(view);
    }
}
