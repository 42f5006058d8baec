/*
 * Row of dots that mirrors a pager. setCount rebuilds one 4dp ImageView per page, spaced by a 4dp
 * left margin on all but the first, and setSelected gives the dot at the chosen index one drawable
 * and every other dot another.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class BannerViewIndicator extends LinearLayout {

    private int count = 0;
    private int selectedIndex = -1;

    public BannerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setCount(int count) {
        this.count = count;
        rebuildDots();
    }

    private void rebuildDots() {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        for (int i = 0; i < this.count; ++i) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
            if (i > 0) {
                params.leftMargin = DisplayUtils.dpToPx(4);
            }
            imageView.setLayoutParams(params);
            addView(imageView);
        }

        // New dots start with the first one selected; with a count of 0 there are no children to
        // mark.
        setSelected(0);
    }

    protected void setSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        int totalChildren = getChildCount();

        for (int i = 0; i < totalChildren; ++i) {
            View v = getChildAt(i);
            if (v instanceof ImageView) {
                // An index outside 0 to count - 1, such as -1, leaves every dot with the
                // unselected drawable.
                if (i == selectedIndex) {
                    ((ImageView) v).setImageResource(R.drawable.cah);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.cag);
                }
            }
        }
    }

}
