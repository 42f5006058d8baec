/*
 * Declares the two sides of a playlist page. The presenter reloads and pages the data, updates
 * song counts and reports load states for the selected and playing channel. The view renders bill
 * results, counts or an empty state.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

public interface PlaylistContract {

    interface Presenter {

        void reload();

        void loadMore();

        void updateSong(long songId, int songNum);

        ProgramLoadState getSelectedChannel();

        ProgramLoadState getPlayingChannel();

        /** Drops the loads in flight: the page is gone. */
        void release();

    }

    interface View2 {

        void showEmptyState();

        void showBill(BillInfo.BillsResult result);

        void showCount(int songCount);

        void showBillItem(BillInfo.BillsResult result);

    }

}
