/*
 * Draws one bitmap resource at its own pixel size, with a SRC_IN color filter. The filter paints
 * every non-transparent pixel in the filter's fixed ARGB color and keeps the bitmap's transparent
 * areas as they are.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;

public class UserCenterTipsArrow extends View {
    private Paint arrowPaint = new Paint();
    private Bitmap arrowBitmap;

    public UserCenterTipsArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterTipsArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arrowPaint.setColorFilter(new PorterDuffColorFilter(0xCC000000, PorterDuff.Mode.SRC_IN));
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cnu);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (arrowBitmap != null) {
            // Ignores the parent's specs and takes exactly the bitmap's width and height.
            setMeasuredDimension(arrowBitmap.getWidth(), arrowBitmap.getHeight());
        } else {
            // If decoding gave no bitmap, the default View measure applies instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(arrowBitmap, 0, 0, arrowPaint);
    }
}
