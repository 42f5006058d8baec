package com.zaltatro.android.netmusic.discovery.flow.protocol;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;

import org.json.JSONObject;

/** Reads a banner of a listen-page banner slot back from the JSON the cache keeps of it. */
public class BannerParser {

    /** The banner, or null when its kind is unknown. */
    public static BannerModel parse(JSONObject json) {
        return AdTimelineList.parseItem(json);
    }
}
