package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;

/**
 * What of the singer a tap on the bill view can play or enter: the singer's live star promotion (its room), or null
 * when the singer has none. It answers the bill view as its SingerBillCallback.
 */
public class PlayableInfo implements SingerBillCallback {
    public AdItem liveRoom;

    public PlayableInfo(AdItem liveRoom) {
        this.liveRoom = liveRoom;
    }
}
