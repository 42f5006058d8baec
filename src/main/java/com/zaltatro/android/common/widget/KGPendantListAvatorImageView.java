package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar in a list row: the image that Glide loads into it is shown clipped to a circle.
 */
public class KGPendantListAvatorImageView extends ImageView {
    private final Path clipPath = new Path();

    public KGPendantListAvatorImageView(Context context) {
        super(context);
    }

    public KGPendantListAvatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPendantListAvatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
