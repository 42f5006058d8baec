package com.zaltatro.android.netmusic.discovery.flow.util;

import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.protocol.BannerFetcher;

import java.util.ArrayList;

/**
 * Loads the banners of the audiobook (program) page's banner slot through the same ad timeline
 * request as the listen page's slots (BannerFetcher). Blocking: run it off the main thread.
 */
public class MvManager {
    /** The audiobook page's banner slot; the listen page's own slot is 1. */
    public static final int PROGRAM_BANNER_POSITION = 2;

    /** The slot's banners; empty when the request fails or the service has none. */
    public ArrayList<BannerModel> getBanners() {
        return new BannerFetcher().fetchBanners(PROGRAM_BANNER_POSITION);
    }
}
