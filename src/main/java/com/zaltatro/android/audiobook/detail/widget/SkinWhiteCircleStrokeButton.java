/*
 * Draws a button as a transparent pill with a 1 dp outline and a matching text color, white when
 * enabled and dimmer resource colors when disabled, and dims it to 0.3 alpha while pressed,
 * selected or focused. applyStyle rebuilds the shape on each size change and each real change of
 * the enabled state.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinWhiteCircleStrokeButton extends Button {

    private int strokeColor = Color.WHITE;
    private int textColor = Color.WHITE;

    public SkinWhiteCircleStrokeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinWhiteCircleStrokeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyStyle();
    }

    @Override
    public void setEnabled(boolean selected) {
        // The parameter is the new enabled flag; when it equals the previous state the colors are
        // already right, so the rebuild is skipped after super has run.
        boolean wasSelected = isEnabled();
        super.setEnabled(selected);
        if (wasSelected == selected){
            return;
        }
        if (selected){
            strokeColor = Color.WHITE;
            textColor = Color.WHITE;
        } else {
            strokeColor = getResources().getColor(R.color.white_30alpha);
            textColor = getResources().getColor(com.zaltatro.android.remix.R.color.a6d);
        }
        applyStyle();
    }

    private void applyStyle() {
        // Half the current height as float: a 40 px tall button gets radius 20, and before layout
        // the radius is 0.
        float radius = getHeight() / 2f;
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(Color.TRANSPARENT);

        final Context context = KGApplication.getContext();
        // The outline is 1 passed through dipToPx, drawn in the current strokeColor.
        int strokeSize = DisplayUtils.dipToPx(context, 1f);
        shape.setStroke(strokeSize, strokeColor);
        this.setBackgroundDrawable(shape);
        setTextColor(textColor);
    }

    private void updateAlpha() {
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }
}
