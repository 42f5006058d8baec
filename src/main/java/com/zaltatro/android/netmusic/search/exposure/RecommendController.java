package com.zaltatro.android.netmusic.search.exposure;

import android.view.View;

import com.zaltatro.android.netmusic.search.SearchMainFragment;

/**
 * Counts how often the recommend area of the search screen is shown, from the last reset on,
 * while the screen's view is alive.
 */
public class RecommendController implements SearchExposureController {
    private SearchMainFragment fragment;
    private View rootView;
    private int shownCount;

    public RecommendController(SearchMainFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onRecommendShown() {
        if (rootView != null) {
            shownCount++;
        }
    }

    public int getShownCount() {
        return shownCount;
    }

    @Override
    public void reset() {
        shownCount = 0;
    }

    @Override
    public void destroy() {
        reset();
        rootView = null;
        fragment = null;
    }
}
