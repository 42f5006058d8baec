/*
 * Image view whose height is capped at its width times the h_fit_scale attribute, which defaults
 * to 1.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.R;

public class KGScaleHeightImageView extends ImageView {

	private float heightScale ;
	
	public KGScaleHeightImageView(Context context, AttributeSet attr){
		super(context,attr);
		TypedArray a = context.obtainStyledAttributes(attr,R.styleable.KGScaleHeightImageView);
		heightScale = a.getFloat(R.styleable.KGScaleHeightImageView_h_fit_scale , 1f);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width passes through unchanged; height becomes AT_MOST width×scale, truncated to int,
		// e.g. width 400 with scale 0.5 allows at most 200.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec)*heightScale), MeasureSpec.AT_MOST));
	}

}
