package com.zaltatro.common.widget.pressedLayout;

import android.graphics.Canvas;
import android.view.View;

/** The see-through colours that cover a touched layout, and the drawing of them. */
final class PressedOverlay {
    /** 10% black. */
    static final int BLACK = 0x1A000000;
    /** 20% white. */
    static final int WHITE = 0x33FFFFFF;

    private PressedOverlay() {
    }

    /** Covers the view with the colour while it is pressed or selected. */
    static void draw(View view, Canvas canvas, int color) {
        if (view.isPressed() || view.isSelected()) {
            canvas.drawColor(color);
        }
    }
}
