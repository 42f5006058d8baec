package com.zaltatro.android.common.widget.fade.effect;

import android.view.View;

/** The view comes in as the page scrolls: its alpha is the progress. */
public class AlphaEffect implements FadeEffect {

    @Override
    public void apply(View view, float progress) {
        view.setAlpha(progress);
    }
}
