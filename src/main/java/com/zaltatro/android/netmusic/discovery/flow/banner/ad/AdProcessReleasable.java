package com.zaltatro.android.netmusic.discovery.flow.banner.ad;

/**
 * Work that a page started for its banners, ads and exposure reports, which the page ends when it
 * goes.
 */
public interface AdProcessReleasable {

    void release();
}
