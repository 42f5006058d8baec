package com.zaltatro.android.app.player.domain.fxstar.entity;

import com.zaltatro.android.app.player.domain.live.entity.AdItem;

import java.util.ArrayList;

/** The live rooms found for a set of singers (see ItemInfoFetcher). */
public class ItemInfo {
    private ArrayList<AdItem> adItems;

    public ItemInfo(ArrayList<AdItem> adItems) {
        this.adItems = adItems;
    }

    /** The singers' live rooms; null when none came. */
    public ArrayList<AdItem> getAdItems() {
        return adItems;
    }

    /** Lets go of the list once the caller has taken it. */
    public void release() {
        adItems = null;
    }
}
