/* Stand-in for the ad banners' exposure report (the ad service's statistics), which this build
 * doesn't rebuild: a shown banner is reported nowhere. Members are the ones the app calls. */
package com.zaltatro.android.netmusic.discovery.banner;

/** Reports that an ad banner was shown. */
public class BannerEventSender {

    public void send(BannerEvent event) {
    }
}
