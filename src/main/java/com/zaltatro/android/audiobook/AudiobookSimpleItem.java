/*
 * A full-width radio list entry with view type 15 and no data of its own. Each result it receives
 * is turned to text and reported through NavStatistics.reportTicket, so a null becomes "null".
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class AudiobookSimpleItem implements ResultCallback, RadioItem {
    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return 15;
    }

    @Override
    public void onResult(Object obj) {
        NavStatistics.reportTicket(String.valueOf(obj));
    }
}
