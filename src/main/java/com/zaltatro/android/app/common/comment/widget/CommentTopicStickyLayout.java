/*
 * A StickyLayout variant that, once inflated, binds the base class's content container, view pager
 * and floating header to specific child views of its own layout.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;

public class CommentTopicStickyLayout extends StickyLayout {

	public CommentTopicStickyLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentTopicStickyLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each id must exist among the inflated children, or the matching inherited field ends up
		// null.
		contentContainer = (ViewGroup) findViewById(R.id.jhu);
        viewPager = this.findViewById(R.id.d1_);
        headerFloatingView = findViewById(R.id.jhm);
	}
	
}
