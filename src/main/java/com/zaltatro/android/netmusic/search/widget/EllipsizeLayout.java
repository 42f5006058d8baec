/*
 * Horizontal LinearLayout that, given an exact width, shrinks the first visible ellipsizing
 * TextView just enough for all visible children and their margins to fit. onMeasure measures each
 * visible child, sums the widths and, if the total exceeds the available width, caps that
 * TextView's max width by the overflow before the normal LinearLayout measure runs. A child with
 * weight, the lack of an ellipsizing TextView, or a zero total skips the cap.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EllipsizeLayout extends LinearLayout {
    public EllipsizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Other orientations or width modes go straight to LinearLayout's own measuring.
        if (this.getOrientation() == HORIZONTAL && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
            // 要求精确
            // 总宽度
            int totalWidth = 0;
            // 子控件中含有weight
            boolean invalidParams = false;
            TextView ell = null;
            int childCount = getChildCount();
            for(int i=0; i<childCount && !invalidParams; i++){
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE){
                    continue;
                }
                if (child instanceof TextView){
                    TextView tv = (TextView)child;
                    if (tv.getEllipsize() != null && ell == null){
                        // The max width is reset to unlimited before measuring, so a cap from an
                        // earlier pass does not shrink the natural width counted in the sum.
                        tv.setMaxWidth(Integer.MAX_VALUE);
                        ell = tv;
                    }
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // A weighted child stops the loop at the next check, and the width cap below is
                // skipped.
                invalidParams |= lp.weight >0;
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                totalWidth += (child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            invalidParams |= ell == null || totalWidth == 0;

            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (!invalidParams && totalWidth > measureWidth){
                // 需要调整宽度
                int delta =  totalWidth - measureWidth;
                int realWidth = ell.getMeasuredWidth();
                realWidth-=delta;
                if (realWidth < 0){
                    realWidth = 0;
                }

                ell.setMaxWidth(realWidth);
            }
        }
        // Runs in every case, so the final measure applies the new max width and the text's
        // ellipsize setting shortens what does not fit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
