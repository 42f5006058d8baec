package com.zaltatro.shortvideo.provider;

import org.json.JSONArray;

/**
 * What the main app tells the short-video recommendations of the user's listening: the short videos
 * lately watched and the songs lately played (both may be null when there are none).
 */
public interface ISvRecDataProvider {
    JSONArray getSvDataJSONArray();

    JSONArray getClientPlayListJSONArray();
}
