/*
 * Re-measures the children so that later children keep their width and earlier ones shrink into
 * what is left, while the layout's own measured size stays as the normal LinearLayout pass set it.
 * For example, with a 300 px width and a last child of 100 plus 10 margin, the child before it may
 * use at most 190.
 */
package com.zaltatro.android.ugc.wusing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

public class HeadShrinkLinearLayout extends LinearLayout {

	public HeadShrinkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadShrinkLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		// With fewer than two children, the result of the normal pass stands.
		if (count < 2) return;

		int myWidth = MeasureSpec.getSize(widthMeasureSpec);

		int width = 0;

		// children are measured from last to first, each limited to the width the later ones left
		for (int i = count-1; i > -1; --i) {
			int scrWidth = myWidth-width;
			scrWidth = scrWidth >= 0 ? scrWidth : 0;
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// the view R.id.f8w keeps the size measured by super.onMeasure()
			if (child.getId() != R.id.f8w) {
				// A height of 0 or more is a fixed size and is forced exactly; match_parent and
				// wrap_content are negative, so those children get the parent's height size,
				// unconstrained.
				if (params.height >= 0) {
					child.measure(MeasureSpec.makeMeasureSpec(scrWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(params.height), MeasureSpec.EXACTLY));
				} else {
					child.measure(MeasureSpec.makeMeasureSpec(scrWidth, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
				}
				width += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			}
		}
	}
}
