package com.zaltatro.android.app.player.domain.ad.entity;

import com.zaltatro.android.app.player.domain.live.entity.AdItem;

import java.util.ArrayList;

/**
 * The answer to {@link com.zaltatro.android.app.player.domain.ad.protocol.AdRequest}: status 1 on
 * success, and in data the live rooms of the singers asked for.
 */
public class AdResponse {
    public int status;
    public ArrayList<AdItem> data;

    /** The singers' live rooms; null when the request failed. */
    public ArrayList<AdItem> getAdItems() {
        return status == 1 ? data : null;
    }
}
