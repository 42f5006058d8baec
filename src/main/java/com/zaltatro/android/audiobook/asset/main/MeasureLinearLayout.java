/*
 * Lays out a two-TextView row so that the second child gets exactly its text width and the first
 * takes whatever width remains. It does this by measuring normally first and then measuring both
 * children again with exact widths.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MeasureLinearLayout extends LinearLayout {

    /**
     * Taken from child index 0 and index 1 once inflation finishes; onMeasure relies on both.
     */
    TextView labelView, valueView;

    int childCount = 0;

    public MeasureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        childCount = getChildCount();
        if (childCount != 2) {
            new Throwable("itemView must be two");
        }
        // Both children are cast to TextView, so the first two children must be text views.
        labelView = (TextView) getChildAt(0);
        valueView = (TextView) getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs first so that getMeasuredWidth holds the row's final width before
        // the children are measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width of the value text plus its horizontal padding, ignoring any wrapping.
        int valueView_Width = (int)valueView.getPaint().measureText(valueView.getText().toString()) + valueView.getPaddingLeft() + valueView.getPaddingRight();
        LayoutParams valueViewParams = (LayoutParams) valueView.getLayoutParams();
        LayoutParams labelViewParams = (LayoutParams) labelView.getLayoutParams();
        int horizontalSpacing = valueViewParams.leftMargin + valueViewParams.rightMargin
                + labelViewParams.rightMargin + labelViewParams.leftMargin;
        valueView.measure(MeasureSpec.makeMeasureSpec(valueView_Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec)));
        // The label gets the remainder. For example, a 300px row with a 70px value and 20px of
        // total margins gives the label 210px.
        labelView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - valueView_Width - horizontalSpacing, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec)));
    }

}
