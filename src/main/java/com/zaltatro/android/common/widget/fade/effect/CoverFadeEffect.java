package com.zaltatro.android.common.widget.fade.effect;

import android.view.View;

/** A cover goes as the page scrolls up over it: its alpha falls from 1 to 0. */
public class CoverFadeEffect implements FadeEffect {

    @Override
    public void apply(View view, float progress) {
        view.setAlpha(1f - progress);
    }
}
