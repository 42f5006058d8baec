package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

/** The special-playlists module's answer: the playlists its body parses to. */
public class SpecialResponse extends BaseResponse {

    /** Filled when the body is parsed; null before. */
    public CategorySpecialResult result;
}
