package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The effect template pager's page transformer: the page in the middle is shown whole, and pages
 * moving away from it shrink and fade, down to MIN_SCALE and MIN_ALPHA one page away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
