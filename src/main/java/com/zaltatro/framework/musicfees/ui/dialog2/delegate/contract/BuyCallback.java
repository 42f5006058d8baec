package com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract;

import com.zaltatro.common.musicfees.dispatch.BuyStatus;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

import java.util.List;

/**
 * The list side of a fee delegate: the fee task that it runs, the songs of the task and which of
 * them can be bought, and their fee infos.
 */
public interface BuyCallback {
    FeeTask getController();

    BuyStatus getBuyStatus();

    void refreshBuy();

    void reloadBuy();

    List<QueueItem<?>> getSongList();

    List<QueueItem<?>> getSelectedSongs();

    int getBuyCount();

    List<QueueItem<?>> filterBuyable(List<QueueItem<?>> list);

    List<QueueItem<?>> filterBuyableAt(List<QueueItem<?>> list, int position);

    List<FeeResult> toPriceInfos(List<QueueItem<?>> items);

    List<QueueItem<?>> bindSongInfo(List<QueueItem<?>> qlist, List<SongInfo2> infos);

    SongInfo2 resolveSongInfo(SongInfo2 src);
}
