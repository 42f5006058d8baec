package com.zaltatro.common.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image under a colour cover: the cover colour (usually translucent) is painted over the
 * picture, so text on it stays readable. A transparent cover leaves the picture as it is.
 */
public class CoverColorImageView extends ImageView {

    private int coverColor = Color.TRANSPARENT;

    public CoverColorImageView(Context context) {
        super(context);
    }

    public CoverColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCoverColor(int color) {
        if (coverColor != color) {
            coverColor = color;
            invalidate();
        }
    }

    public int getCoverColor() {
        return coverColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(coverColor) != 0) {
            canvas.drawColor(coverColor);
        }
    }
}
