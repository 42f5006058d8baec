package com.zaltatro.android.netmusic.discovery.video;

/**
 * Marks the tab page of the video section that fetches the recommended tags;
 * DiscoveryMvMainFragment.getVideoFragment hands out its current tab when that tab is one.
 */
public interface RecommendTagFetcher {
}
