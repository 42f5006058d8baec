/*
 * RelativeLayout that clips its children to a rounded rectangle and can draw a border. Drawing
 * happens in an offscreen layer: the children draw first, an optional border stroke goes on top,
 * then a white rounded path drawn with DST_IN keeps only the pixels inside the shape. bounds and
 * clipPath are rebuilt on size or radius changes, and the one paint is switched between stroke and
 * mask setup on each draw.
 */
package com.zaltatro.android.share.ccvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.lyrics_video.view.RoundRectOutlineProvider;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public class RoundRelativeLayout extends RelativeLayout {

    protected RectF bounds;
    protected Paint paint;
    protected float radius;
    protected float borderWidth;
    protected boolean borderless;
    protected int borderColor;

    protected boolean useSaveLayer;

    protected PorterDuffXfermode xferMode;

    protected final Path clipPath = new Path();

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Styleable values are read by index: 0 radius (default 16dp), 1 border colour (black), 2
     * border width (4dp), 3 borderless, 4 useSaveLayer (true). With null attrs every field keeps
     * its Java default, so radius and border width are 0 and useSaveLayer is false.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
            radius = a.getDimension(0,
                    DisplayUtils.dp2px(16.f));
            borderWidth = a.getDimension(2,
                    DisplayUtils.dp2px(4.f));
            borderless = a.getBoolean(3, false);
            borderColor = a.getColor(1, Color.BLACK);

            useSaveLayer = a.getBoolean(4, true);

            a.recycle();
        }

        // The outline provider keeps the radius known at this point; a later setRadius rebuilds
        // only clipPath.
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new RoundRectOutlineProvider(radius));
            setClipToOutline(true);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xferMode);

        bounds = new RectF();

        // fall back to a software layer when saveLayer is disabled
        if (!useSaveLayer) {
            // This branch also runs when attrs is null, because useSaveLayer then stays false.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderless(boolean flag) {
        borderless = flag;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);

        // Until the first size change bounds is empty, so the mask path covers nothing.
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        // A RuntimeException from a child draw is printed and dropped, so the layer is still
        // masked and restored.
        try {
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // draw border
        if (!borderless && borderWidth > 0) {
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            float originWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setStrokeWidth(originWidth);
        }

        // The paint returns to mask settings because the border branch changed its xfermode, style
        // and colour.
        paint.setXfermode(xferMode);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        canvas.restore();
    }

    public void setRadius(float radius){
        this.radius = radius;
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
        invalidate();
    }
}
