/*
 * Draws one bitmap icon stretched over the view, tinted with a single colour, and turned 180°
 * about the centre when not liked. The tint comes from the skin: COMMON_WIDGET when selected,
 * BASIC_WIDGET at 0.6 alpha otherwise. It is applied as an SRC_IN colour filter. setLike only
 * redraws, while setSelect and updateSkin rebuild the filter through updateColor.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BitmapUtil;

public class SongLikeView extends View implements SkinAware {

    private Paint paint;
    private Bitmap likeBitmap;
    /**
     * Source rectangle covering the whole bitmap, set once after decoding.
     */
    private Rect bitmapBounds = new Rect();
    /**
     * Destination rectangle, refilled on every draw so it follows size changes.
     */
    private RectF viewBounds = new RectF();
    private int color;
    private boolean selected;
    private boolean liked;

    public SongLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public SongLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        // Decoded once per view and kept for its lifetime; the code reads its size right away, so
        // the decode must succeed.
        likeBitmap = BitmapUtil.decodeResource(R.drawable.e4v);
        bitmapBounds.set(0, 0, likeBitmap.getWidth(), likeBitmap.getHeight());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // color is still 0 here; updateColor on the next line replaces it with the skin colour.
        paint.setColor(color);
        updateColor();
    }

    public void setLike(boolean isLiked) {
        this.liked = isLiked;
        invalidate();
    }

    public void setSelect(boolean isSelected) {
        this.selected = isSelected;
        updateColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the rotation from affecting anything drawn later on the same
        // canvas.
        canvas.save();
        if (!liked) {
            // the same icon turned upside down stands for "not liked"
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }
        // Mapping the whole bitmap onto the full view scales the icon to the view's size without
        // keeping its aspect ratio.
        viewBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(likeBitmap, bitmapBounds, viewBounds, paint);
        canvas.restore();
    }

    @Override
    public void updateSkin() {
        updateColor();
    }

    private void updateColor() {
        if (selected) {
            color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        } else {
            color = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.BASIC_WIDGET, 0.6f);
        }
        paint.setColor(color);
        // SRC_IN keeps each pixel's alpha but replaces its colour, so a half-transparent edge
        // pixel becomes the tint at half opacity.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        invalidate();
    }
}
