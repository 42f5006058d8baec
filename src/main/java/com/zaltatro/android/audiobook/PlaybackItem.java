/*
 * Grid row item that holds the latest anchor status and reports a span size of 12. If the anchor
 * manager already has a status when the item is built, it is copied in; accept stores any later
 * status and always returns true. Each result passed to onResult is reported as a tab exposure
 * using its string form.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class PlaybackItem implements ResultCallback, AnchorEntranceManager.StatusFilter, RadioItem  {
    private AnchorStatusResult playInfo;
    private int viewType;

    public PlaybackItem(int type) {
        viewType = type;
        if (AnchorEntranceManager.getInstance().isStateReady()) {
            accept(AnchorEntranceManager.getInstance().getStatus());
        }
    }

    @Override
    public boolean accept(AnchorStatusResult result) {
        playInfo = result;
        return true;
    }

    public AnchorStatusResult getPlayInfo() {
        return playInfo;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public void onResult(Object t) {
        NavStatistics.exposeTab(String.valueOf(t));
    }

    @Override
    public int getSpanSize() {
            return 12;
    }
}
