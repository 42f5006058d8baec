/*
 * A vertical slider view: a thumb bitmap sits between two line segments, and progress sets where
 * the thumb's top edge falls as a percentage of the view height. The paints and bitmaps are made
 * only in onFinishInflate, so the view has to be inflated from a layout before onDraw runs.
 * onSizeChanged stores the size that onDraw reads, and setSelected switches the track colour and
 * thumb bitmap.
 */
package com.zaltatro.android.sharelyric.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class BrightnessSeekBar extends View {
    private Paint trackPaint;
    private Paint thumbPaint;
    private Bitmap normalThumb;
    private Bitmap activeThumb;
    private boolean selected = false;
    private long viewWidth;
    /**
     * ARGB colours: the 0x99 alpha makes the unselected track white at about 60% opacity, and the
     * selected track is fully opaque.
     */
    private int normalColor = 0x99FFFFFF;
    private int selectedColor = 0xFF0F9DEF;
    private int strokeWidth = DisplayUtils.dp2px(2.0f);
    /**
     * Percent of view height with no clamping; for example, height 500 and progress 40 put the
     * thumb's top at y = 200.
     */
    private int progress;
    private long viewHeight;

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * Creates the objects onDraw dereferences, so it must run before the first draw;
     * onFinishInflate calls it.
     */
    public void initPaintAndBitmaps() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(normalColor);
        activeThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.d1y);
        normalThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.d1x);

    }

    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaintAndBitmaps();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            trackPaint.setColor(selectedColor);
        } else {
            trackPaint.setColor(normalColor);
        }
        // The upper track runs from 10% of the height down to the thumb's top. viewWidth is a
        // long, so the halving is integer division; width 101 with stroke 6 gives x = 50 - 3 = 47.
        canvas.drawLine(viewWidth / 2 - strokeWidth / 2, 0.1f * viewHeight, viewWidth / 2 - strokeWidth / 2, progress / 100f * viewHeight, trackPaint);
        // Centres the thumb on the normal thumb's width, shifts it 1dp left and puts its top edge
        // at the progress height.
        canvas.drawBitmap(selected ? activeThumb : normalThumb, viewWidth / 2 - normalThumb.getWidth() / 2 - DisplayUtils.dp2px(1.0f), progress / 100f * viewHeight, thumbPaint);
        // The lower track starts just below the thumb's bottom edge and runs to the bottom of the
        // view.
        canvas.drawLine(viewWidth / 2 - strokeWidth / 2, progress / 100f * viewHeight + normalThumb.getHeight(), viewWidth / 2 - strokeWidth / 2, viewHeight, trackPaint);
    }

}
