/*
 * A RelativeLayout that, while drawProgress is on, paints a full-size background rectangle and a
 * left-aligned progress rectangle under its own background and children. The progress width is
 * curProgress/max of the measured width. Colours come from skin colour keys, read from XML
 * attributes or set through setters, and updateSkin reloads them from SkinManager2. The setters
 * only store values, so changes show on the next draw pass.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class ProgressBarRelativeLayout extends RelativeLayout implements SkinAware {
    private Paint bgPaint;
    private Paint progressPaint;
    private Rect bgRect;
    private RectF clipRect;
    private boolean drawProgress = false;
    private int max = 100;
    private int curProgress = 0;
    private float layerAlpha;
    /**
     * A null key gives a transparent paint (colour 0) in updateColors.
     */
    private SkinColorType bgColorKey, progressColorKey;

    public ProgressBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);

    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBarRelativeLayout, 0, 0);
            // Styleable indices: 0 draw flag, 1 max, 2 layer alpha, 3 progress colour id, 4
            // background colour id.
            drawProgress = a.getBoolean(0, true);
            max = a.getInt(1, 100);
            layerAlpha = a.getFloat(2, 1.0f);

            // The background id defaults to 0, which maps to no key and so to a transparent
            // background; the progress id defaults to 1.
            bgColorKey = colorKeyFor(a.getInt(4, 0));
            progressColorKey = colorKeyFor(a.getInt(3, 1));

            a.recycle();
        }
        bgPaint = new Paint();
        progressPaint = new Paint();
        bgRect = new Rect();
        clipRect = new RectF();
        updateColors();
        // The view's own background is made transparent, so super.draw does not cover the
        // rectangles painted before it.
        setBackgroundColor(0);
        // ViewGroups are flagged to skip drawing by default; clearing the flag makes the framework
        // call the overridden draw.
        setWillNotDraw(false);
    }

    private void updateColors() {
        if (bgColorKey != null) {
            int c = SkinManager2.getInstance().getColor(bgColorKey);
            bgPaint.setColor(c);
        } else {
            bgPaint.setColor(0);
        }

        if (progressColorKey != null) {
            int c = SkinManager2.getInstance().getColor(progressColorKey);
            progressPaint.setColor(c);
        } else {
            progressPaint.setColor(0);
        }
    }

    /**
     * Maps attribute ids 1 to 5 to skin keys; 0 or any other id gives null.
     */
    private SkinColorType colorKeyFor(int id) {
        switch (id) {
            case 1:
                return SkinColorType.COMMON_WIDGET;
            case 2:
                return SkinColorType.HEADLINE_TEXT;
            case 3:
                return SkinColorType.PRIMARY_TEXT;
            case 4:
                return SkinColorType.SECONDARY_TEXT;
            case 5:
                return SkinColorType.BASIC_WIDGET;
            default:
                return null;
        }
    }

    public void setIsDrawProgress(boolean isDraw) {
        drawProgress = isDraw;
    }

    public void setMAX(int max) {
        this.max = max;
    }

    /**
     * 0~MAX
     */
    public void setCurProgress(int num) {
        curProgress = num;
    }

    public void setBGColor(SkinColorType color) {
        bgColorKey = color;
        int c = SkinManager2.getInstance().getColor(bgColorKey);
        bgPaint.setColor(c);
    }

    public void setProgressColor(SkinColorType color) {
        progressColorKey = color;
        int c = SkinManager2.getInstance().getColor(progressColorKey);
        progressPaint.setColor(c);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawProgress) {
            bgRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRect(bgRect, bgPaint);

            // Fraction of max: 30 of 100 on a 400 px wide view gives 0.3 and a 120 px bar, with
            // the cast truncating any fraction of a pixel.
            float prog_height = (float) curProgress / max;
            int prog_width = (int) (getMeasuredWidth() * prog_height);
            bgRect.set(0, 0, prog_width, getMeasuredHeight());
            clipRect.set(0, 0, prog_width, getMeasuredHeight());
            // The offscreen layer is clipped to the bar and composited with layerAlpha scaled to
            // 0..255, e.g. 0.5 gives 127.
            canvas.saveLayerAlpha(clipRect, (int) (layerAlpha * 255), Canvas.ALL_SAVE_FLAG);
            canvas.drawRect(bgRect, progressPaint);
            canvas.restore();
        }
        // Runs after the bars, so the background drawable and the children appear on top of them.
        super.draw(canvas);
    }

    @Override
    public void updateSkin() {
        updateColors();
    }

}
