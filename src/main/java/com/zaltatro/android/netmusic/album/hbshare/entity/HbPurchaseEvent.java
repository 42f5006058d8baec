package com.zaltatro.android.netmusic.album.hbshare.entity;

import android.app.Dialog;

/**
 * Posted on the EventBus after a purchase: {@link #refresh} asks the open pages to reload what was
 * bought, otherwise a share helper may offer the red-packet share. {@link #source} is the pay
 * dialog the purchase came from, or null.
 */
public class HbPurchaseEvent {
    public final boolean refresh;
    public final Dialog source;

    public HbPurchaseEvent(boolean refresh, Dialog source) {
        this.refresh = refresh;
        this.source = source;
    }
}
