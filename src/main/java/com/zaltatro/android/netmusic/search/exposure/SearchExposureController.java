package com.zaltatro.android.netmusic.search.exposure;

/**
 * Follows the exposure of the search screen's recommend area.
 */
public interface SearchExposureController {
    void onRecommendShown();

    void reset();

    void destroy();
}
