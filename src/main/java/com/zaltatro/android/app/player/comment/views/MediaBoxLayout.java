/*
 * Paints a rounded-corner background behind a LinearLayout's children, with a separate radius for
 * each corner. draw builds a new RoundRectShape sized to the canvas and picks a fill color from
 * press state, XML flags and the skin. Only then does the base class draw the children on top.
 * Radii, color and flags come from attributes at construction and can be changed by setters.
 * refreshDrawableState and updateSkin both invalidate, so press and skin changes repaint.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 带圆角背景的布局
 */

public class MediaBoxLayout extends LinearLayout implements SkinAware {

    private Paint paint = null;

    private float radiusTopLeft = 0f;
    private float radiusTopRight = 0f;
    private float radiusBottomLeft = 0f;
    private float radiusBottomRight = 0f;

    /**
     * 0 means unset: prepareShape then uses the skin's BOLD_LINE color, so fully transparent black
     * cannot be chosen through this field.
     */
    private int normalColor = 0;

    private RoundRectShape cornerShape = null;                // 圆角 形状

    private boolean hasPressedEffect = true;

    /**
     * When true, a faint BASIC_WIDGET overlay replaces normalColor in the unpressed state.
     */
    private boolean useBasicColor = false;

    /**
     * When false, no background is drawn at all, pressed or not.
     */
    private boolean enabledPress = true;


    public MediaBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }


    public MediaBoxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
    }


    private void loadAttributes(AttributeSet attrs) {
        // Clears any background so that only the shape painted in draw shows.
        setBackgroundColor(0);

        if (attrs == null)
            return;

        TypedArray array = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.mediaBoxLayout);
        if (array != null) {

            // A positive uniform radius at index 0 wins over the per-corner values at indexes 1 to
            // 4. For example, 8px there sets all four corners to 8 and the others are not read.
            int r = array.getDimensionPixelSize(0, 0);
            if (r > 0) {
                radiusTopLeft = radiusTopRight = radiusBottomLeft = radiusBottomRight = r;
            }
            else {
                radiusTopLeft = array.getDimensionPixelSize(1, 0);
                radiusTopRight = array.getDimensionPixelSize(2, 0);
                radiusBottomLeft = array.getDimensionPixelSize(3, 0);
                radiusBottomRight = array.getDimensionPixelSize(4, 0);
            }

            // Indexes 5 to 7 follow the styleable's order, and their defaults match the field
            // initializers.
            hasPressedEffect = array.getBoolean(5, true);

            normalColor = array.getColor(6, 0);

            useBasicColor = array.getBoolean(7, false);

            array.recycle();
        }
    }


    /**
     * This setter and the ones below only store values; changes show at the next draw.
     */
    public void setEnabledPress(boolean enabledPress) {
        this.enabledPress = enabledPress;
    }


    public void setNormalColor(int color) {
        this.normalColor = color;
    }


    @Override
    public void updateSkin() {
        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        // 未启用时, 不画背景
        if (enabledPress) {
            // 圆角形状
            prepareShape(canvas);

            // 画背景
            cornerShape.draw(canvas, paint);
        }

        // Runs after the background so the children paint over it.
        super.draw(canvas);
    }


    /**
     * Invalidating on each drawable-state change makes draw run again and re-check isPressed in
     * prepareShape.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        invalidate();
    }


    private void prepareShape(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        // 绘制圆角形状
        float[] radii = {radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft};

        // RoundRectShape takes radii as x/y pairs clockwise from top-left, which is why
        // bottom-right comes before bottom-left in the array above. The shape is rebuilt on every
        // draw, so radius setters and size changes are picked up.
        cornerShape = new RoundRectShape(radii, null, null);
        cornerShape.resize(canvas.getWidth(), canvas.getHeight());

        // The pressed color needs the view to be pressed, clickable and to have hasPressedEffect
        // set; otherwise the normal color is used even while pressed.
        boolean clickable = isPressed() && isClickable();
        if (clickable && hasPressedEffect) {
            // PRIMARY_TEXT at alpha 25 of 255, about 10%.
            paint.setColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT, 25));
        }
        else {
            // 需要使用 默认 的颜色
            if (useBasicColor) {
                // 这里使用 255 * 0.06 的透明度做一个覆盖
                paint.setColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.BASIC_WIDGET, 16));
            }
            // 使用 自己的 颜色 或者 皮肤中的 颜色
            else {
                // 如果自带的 颜色 为 0, 那么使用 皮肤的颜色
                paint.setColor(normalColor != 0 ? normalColor : SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }
    }


    public void setRadius(float r) {
        radiusTopLeft = radiusTopRight = radiusBottomLeft = radiusBottomRight = r;
    }


    public void setHasPressedEffect(boolean hasPressedEffect) {
        this.hasPressedEffect = hasPressedEffect;
    }


    public void setRadii(float rTL, float rTR, float rBL, float rBR) {
        this.radiusTopLeft = rTL;
        this.radiusTopRight = rTR;
        this.radiusBottomLeft = rBL;
        this.radiusBottomRight = rBR;
    }


    public void setRadiusTopLeft(float r) {
        this.radiusTopLeft = r;
    }

    public void setRadiusTopRight(float r) {
        this.radiusTopRight = r;
    }


    public void setRadiusBottomLeft(float r) {
        this.radiusBottomLeft = r;
    }


    public void setRadiusBottomRight(float r) {
        this.radiusBottomRight = r;
    }

    public float getRadiusBottomLeft() {
        return radiusBottomLeft;
    }

    public float getRadiusBottomRight() {
        return radiusBottomRight;
    }

    public float getRadiusTopLeft() {
        return radiusTopLeft;
    }

    public float getRadiusTopRight() {
        return radiusTopRight;
    }
}
