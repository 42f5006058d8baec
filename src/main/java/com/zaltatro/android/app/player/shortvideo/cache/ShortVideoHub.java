/*
 * Holds the short-video data cache, a processor built with an empty listener, a general object map
 * and a lock object. The constructor is package-private, so only code in this package creates a
 * hub.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.android.app.player.shortvideo.cache.data.SvDataCache;
import com.zaltatro.android.app.player.shortvideo.cache.feed.SvFeedProvider;
import com.zaltatro.android.app.player.shortvideo.cache.processor.SvProcessor;

import java.util.HashMap;

public class ShortVideoHub {
    private HashMap<String, Object> cache = new HashMap();
    private final Byte[] lock = new Byte[0];
    private final SvProcessor.Listener ccListener = new SvProcessor.Listener() {
    };
    private final SvFeedProvider.FeedListener feedListener = new SvFeedProvider.FeedListener() {
    };
    private SvDataCache dataCache = new SvDataCache();
    private SvProcessor ccHelper = new SvProcessor(this.ccListener);
    /**
     * Public static flag, shared by all hubs and true by default.
     */
    public static boolean enabled = true;

    ShortVideoHub() {
    }
}
