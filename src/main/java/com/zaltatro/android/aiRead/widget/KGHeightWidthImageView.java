/*
 * Rounded image view kept square by forcing its height to the measured width. It shows a
 * skin-coloured placeholder background only while it has no image. The placeholder is cleared or
 * created after each draw, and rebuilt on a skin change if it is showing.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class KGHeightWidthImageView extends RoundedImageView implements
        SkinAware {

    /**
     * Eight values, an x and a y radius per corner from top-left. Only the first four, the two top
     * corners, are rounded.
     */
    private final float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private int cornerRadius;

    public KGHeightWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadius();
    }

    public KGHeightWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRadius();
    }

    private void initRadius() {
        // Read as a whole-pixel offset, so any fraction of the dimension is dropped.
        cornerRadius = getResources().getDimensionPixelOffset(
                R.dimen.rec_cmm_radius);
        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever height the parent allowed; for example, a cell 200 px wide becomes
        // 200 by 200.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after every draw, so setting or clearing the image switches the placeholder on the
        // next frame.
        updateBackground();
    }

    private void updateBackground() {
        // An image replaces the placeholder. With neither an image nor a background, a placeholder
        // is created, while a background set by other code is left alone.
        if (getDrawable() != null) {
            setBackground(null);
        } else if (getBackground() == null) {
            applyBackground();
        }
    }

    @Override
    public void updateSkin() {
        // Skin changes recolour only an existing placeholder, so no background appears while an
        // image is shown.
        if (getBackground() != null) {
            applyBackground();
        }
    }

    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerRadii);
        int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        drawable.setColor(SkinColorUtils.applyAlpha(color, 0.2f));
        setBackground(drawable);
    }
}
