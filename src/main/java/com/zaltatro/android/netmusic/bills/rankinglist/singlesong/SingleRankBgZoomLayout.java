/*
 * Keeps the background view exactly as tall as the visible top and bottom info views together, and
 * re-runs the measure pass when that height changes. When both info views are gone, it uses the
 * layout's own measured height instead.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class SingleRankBgZoomLayout extends RelativeLayout {

    private View backgroundView;
    private View topInfoView;
    private View bottomInfoView;

    private int zoomHeight;

    public SingleRankBgZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleRankBgZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        zoomHeight = DisplayUtils.dip2px(context, 200f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.ar_);
        topInfoView = findViewById(R.id.j0h);
        bottomInfoView = findViewById(R.id.d45);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childrenHeight = 0;

        // Only GONE excludes a view; an INVISIBLE info view still adds its measured height.
        if (topInfoView.getVisibility() != GONE)
            childrenHeight += topInfoView.getMeasuredHeight();

        if (bottomInfoView.getVisibility() != GONE)
            childrenHeight += bottomInfoView.getMeasuredHeight();

        // Example: top 120 and bottom 80 give 200. With both GONE the sum is 0, so the background
        // falls back to the layout's full measured height.
        if (childrenHeight == 0)
            childrenHeight = getMeasuredHeight();

        // Re-measure when the height changes so the background view picks it up in this pass.
        if (backgroundView.getLayoutParams().height != childrenHeight) {
            backgroundView.getLayoutParams().height = childrenHeight;
            // The second pass runs only when the height changed, so the next measure finds the
            // heights equal and stops.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
