package com.zaltatro.android.common.widget.fade.effect;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A title bar's background comes in as the page scrolls, while its text and buttons stay: the
 * background's alpha is the progress. A view without a background fades as a whole.
 */
public class TitleFadeEffect implements FadeEffect {

    @Override
    public void apply(View view, float progress) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setAlpha(Math.round(progress * 255));
        } else {
            view.setAlpha(progress);
        }
    }
}
