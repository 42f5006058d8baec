/*
 * Corner image view whose height is its measured width times heightRatio, ignoring the height spec
 * and the parent's measurement.
 */
package com.zaltatro.android.aiRead;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGCornerImageView;

public class VariableCornerImageView extends KGCornerImageView {

    private float heightRatio = 1f;

    public VariableCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VariableCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 300px with ratio 1.5 gives 450px. The cast drops fractions, and the
        // default ratio 1 makes the view square.
        int height = (int) (width * heightRatio);
        setMeasuredDimension(width, height);
    }

    public void setHeightRatio(float heightRatio) {
        // An unchanged ratio skips the relayout.
        if (this.heightRatio == heightRatio) {
            return;
        }
        this.heightRatio = heightRatio;
        requestLayout();
    }
}
