/*
 * Draws a rounded image, then paints a translucent rounded rectangle over it as a mask, using the
 * image's corner radius. Mask color, mask alpha and an optional skin color name come from XML
 * attributes in initAttrs, and setters can change them later. updateSkin turns that name into a
 * skin color and applies it as the border color.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * 带遮罩效果的圆角 ImageView
 */

public class MaskedRoundedImageView extends RoundedImageView implements SkinAware {

    private Paint paint = null;

    /**
     * Defaults when the XML leaves these out: opaque black at 0.2, which draw turns into alpha 51.
     */
    private int maskColor = 0xFF000000;
    private float maskAlpha = 0.2f;
    private String skinColorName = null;
    private SkinColorType skinColor = null;

    private boolean showMask = true;
    private boolean ignoreAlpha = false;


    public MaskedRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MaskedRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    /**
     * Attribute indexes follow the maskedRoundedImageView styleable: 0 is the color, 1 the alpha
     * fraction, 2 the skin color name. With no context or no attributes the defaults stay.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        if (context == null)
            return;

        if (attrs == null)
            return;

        TypedArray array = context.getResources().obtainAttributes(attrs, ResourceIds.Styleable.maskedRoundedImageView);
        if (array != null) {
            maskColor = array.getColor(0, maskColor);
            maskAlpha = array.getFloat(1, maskAlpha);
            skinColorName = array.getString(2);

            array.recycle();
        }

    }


    /**
     * With refresh false, the new color shows only at the next draw.
     */
    public void setMaskColor(int maskColor, boolean refresh) {
        this.maskColor = maskColor;

        if (refresh)
            invalidate();
    }


    public void setMaskAlpha(float alpha, boolean refresh) {
        this.maskAlpha = alpha;

        if (refresh)
            invalidate();
    }


    /**
     * 无论如何都 不显示 或者 显示 背景阴影图
     */
    public void setShowMask(boolean showMask) {
        // Neither this nor setIgnoreAlpha invalidates, so the change shows at the next draw.
        this.showMask = showMask;
    }


    /**
     * 是否使用 maskColor 中自带的 alpha 值
     */
    public void setIgnoreAlpha(boolean ignoreAlpha) {
        this.ignoreAlpha = ignoreAlpha;
    }


    @Override
    public void updateSkin() {
        // The stored name must match a SkinColorType constant exactly, because Enum.valueOf throws
        // IllegalArgumentException otherwise. An empty or missing name leaves the border
        // unchanged.
        if (!TextUtils.isEmpty(skinColorName)) {
            skinColor = SkinColorType.valueOf(skinColorName);
            this.setBorderColor(SkinManager2.getInstance().getColor(skinColor));
        }
    }


    @Override
    public void draw(Canvas canvas) {
        // The mask is drawn after the image so it covers it; the paint is created once and reused.
        super.draw(canvas);

        if (showMask) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }

            paint.setColor(maskColor);

            // When maskAlpha is ignored, the alpha comes from maskColor itself, because setColor
            // also sets the paint's alpha.
            if (!ignoreAlpha) {
                paint.setAlpha((int) (maskAlpha * 255));
            }

            // Falls back to the canvas size before the view has been measured.
            int width = getMeasuredWidth();
            if (width == 0) {
                width = canvas.getWidth();
            }

            int height = getMeasuredHeight();
            if (height == 0) {
                height = canvas.getHeight();
            }

            RectF rect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect, getCornerRadius(), getCornerRadius(), paint);
        }
    }

}
