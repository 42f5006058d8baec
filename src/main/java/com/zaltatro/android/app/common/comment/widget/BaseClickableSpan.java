package com.zaltatro.android.app.common.comment.widget;

import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * A span that draws itself in place of its text (an image, say) and can be clicked: the movement
 * method that finds it under a finger lifted over the text calls onClick.
 */
public abstract class BaseClickableSpan extends ReplacementSpan {

    /** The span was clicked in the given view. */
    public abstract void onClick(View widget);
}
