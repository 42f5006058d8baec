/*
 * Image slide banner whose page dots can stand for only half of the items. With the doubleExpand
 * flag set, initDots builds itemCount / 2 dots and updateDots maps positions onto that smaller
 * count; otherwise there is one dot per item. The flag takes effect the next time dots are built
 * or updated.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.remix.R;

import java.util.List;

public class LoopBannerView extends ImageLoopSlideView{

    private boolean doubleExpand = false;

    public LoopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleExpandItemSize(boolean doubleExpand) {
        this.doubleExpand = doubleExpand;
    }

    @Override
    public void setDataList(List<BannerItem> dataList) {
        super.setDataList(dataList);
    }

    @Override
    protected void initDots() {
        dotContainer.removeAllViews();
        // Dots are recreated from scratch each time; itemCount 6 with doubleExpand gives 3 dots.
        // Each dot is dotSize square with half of dotSpace as a margin on every side, so
        // neighbours sit dotSpace apart.
        int itemSize = doubleExpand ? (itemCount / 2) : itemCount;
        for (int i = 0; i < itemSize; i++) {
            View dotView = new View(this.getContext());
            dotView.setBackgroundResource(R.drawable.cag);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            layoutParams.leftMargin = dotSpace / 2;
            layoutParams.rightMargin = dotSpace / 2;
            layoutParams.topMargin = dotSpace / 2;
            layoutParams.bottomMargin = dotSpace / 2;
            dotContainer.addView(dotView, layoutParams);
        }
        // The first dot, if any, starts selected.
        if (dotContainer.getChildCount() > 0)
            dotContainer.getChildAt(0).setBackgroundResource(R.drawable.cah);
    }

    @Override
    protected void updateDots(int position) {
        int itemSize = doubleExpand ? (itemCount / 2) : itemCount;
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            // position - 1 is taken modulo the dot count, so position 1 selects the first dot, and
            // with 3 dots, position 5 gives 4 % 3 = 1, the second dot. Java keeps the sign of the
            // remainder, so position 0 gives -1 and no dot is selected.
            if (i == (position - 1) % itemSize) {
                dotContainer.getChildAt(i).setBackgroundResource(R.drawable.cah);
            } else {
                dotContainer.getChildAt(i).setBackgroundResource(R.drawable.cag);
            }
        }
    }
}
