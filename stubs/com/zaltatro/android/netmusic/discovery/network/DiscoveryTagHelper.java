/* Stand-in for the playlist page's ad banner service (the banner above a playlist's songs, whose
 * link opens an ad page), which this build doesn't rebuild: no banner is had, so queryBanner
 * answers none and the page shows no banner. Members are the ones the app calls. */
package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

/** Asks for the ad banner of a playlist's page. */
public class DiscoveryTagHelper {

    private final Context context;

    public DiscoveryTagHelper(Context context) {
        this.context = context;
    }

    /** The banner of the playlist (its global id and special id); null when there is none. */
    public BannerInfo queryBanner(String globalCollectionId, int specialId) {
        return null;
    }

    /** An ad banner: its ad id, title, picture, the page its tap opens, and its countdown kind (1: closes after ten seconds). */
    public static class BannerInfo {
        public int sourceId;
        public String title;
        public String imageUrl;
        public String linkUrl;
        public int countdownType;
    }
}
