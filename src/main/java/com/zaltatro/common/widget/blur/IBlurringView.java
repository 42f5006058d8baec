package com.zaltatro.common.widget.blur;

import android.graphics.Canvas;
import android.view.View;

/**
 * A view that draws a blurred copy of another view under a tinted overlay.
 */
public interface IBlurringView {
    /** The view whose content is blurred. */
    void setBlurredView(View view);

    void onDraw(Canvas canvas);

    void setBlurRadius(int radius);

    /** How much the copy is scaled down before it is blurred. */
    void setDownsampleFactor(int factor);

    void setOverlayColor(int color);
}
