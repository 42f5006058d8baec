package com.zaltatro.android.common.widget.fade.effect;

import android.view.View;

/** How a view that a ScrollFadeController drives shows the fade: progress runs from 0 (not scrolled) to 1. */
public interface FadeEffect {

    void apply(View view, float progress);
}
