package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The rank mark of a list row: its picture, and over it a filled circle in the circle colour (none
 * when 0) with the row's tag (its rank) written in the middle in the text style.
 */
public class DiscoverySingerLevelImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscoverySingerLevelImageView(Context context) {
        super(context);
        init();
    }

    public DiscoverySingerLevelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscoverySingerLevelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
    }

    /** The colour of the circle behind the rank; 0 draws none. */
    public void setCirclePaint(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /** The colour and size (in pixels) of the rank text. */
    public void setTextStyle(int color, int sizePx) {
        textPaint.setColor(color);
        textPaint.setTextSize(sizePx);
        invalidate();
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (circlePaint.getColor() != 0) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        }
        Object tag = getTag();
        if (tag != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(String.valueOf(tag), cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
