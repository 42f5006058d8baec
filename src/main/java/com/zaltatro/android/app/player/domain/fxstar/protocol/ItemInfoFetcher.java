package com.zaltatro.android.app.player.domain.fxstar.protocol;

import com.zaltatro.android.app.player.domain.ad.entity.AdResponse;
import com.zaltatro.android.app.player.domain.ad.protocol.AdRequest;
import com.zaltatro.android.app.player.domain.fxstar.entity.ItemInfo;

/**
 * Asks, blocking, which of the given singers (ids joined with commas) sing live now: the same
 * question as the search page's {@link AdRequest}, which it hands on to.
 */
public class ItemInfoFetcher {
    /** null when the request fails. */
    public ItemInfo fetch(String singerIds) {
        AdResponse response = new AdRequest().request(singerIds);
        return response == null ? null : new ItemInfo(response.getAdItems());
    }
}
