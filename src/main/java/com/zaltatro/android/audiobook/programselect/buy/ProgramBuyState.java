/*
 * Holds the state of one program purchase: an auto-buy flag fixed at construction, a PriceInfo
 * that ItemInfo creates for each instance, and a song list set later.
 */
package com.zaltatro.android.audiobook.programselect.buy;

import com.zaltatro.android.audiobook.programselect.ItemInfo;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.musicfees.ui.pay.model.PriceInfo;

import java.util.List;

/**
 * 订购节目的状态信息
 */

public class ProgramBuyState {

    private boolean autoBuy = false;
    private List<QueueItem<KGSong>> songs;
    PriceInfo priceInfo;

    public ProgramBuyState(boolean autoBuy) {
        this.autoBuy = autoBuy;
        priceInfo = ItemInfo.createPriceInfo();
    }

    public boolean getAutoBuy(){
        return autoBuy;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void setSongs(List<QueueItem<KGSong>> songs) {
        // The caller's list is stored as is, so later changes to it show through getSongs.
        this.songs = songs;
    }

    public List<QueueItem<KGSong>> getSongs() {
        return songs;
    }
}
