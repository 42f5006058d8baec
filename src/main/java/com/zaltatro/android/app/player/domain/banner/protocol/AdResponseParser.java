package com.zaltatro.android.app.player.domain.banner.protocol;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.banner.entity.AdResponse;

import java.util.ArrayList;

/**
 * Stand-in for the lyric page's banner request to the ad service, which is not rebuilt: it
 * answers successfully with no banner, whatever the singers.
 */
public class AdResponseParser {

    public AdResponse parse(String authorIdNames) {
        return new AdResponse(0, new ArrayList<AdItem>());
    }
}
