/*
 * Provides a placeholder view that grows to at least a guide height computed once at construction
 * from a sort-menu label's text width and several dimensions. onLayout compares its measured
 * height with that value and, when short, raises its layout height and requests another layout. It
 * adds the status bar height when its top sits at screen y 0.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * @Description:用于占位的view
 */
public class OrderGuideHeightView extends View{

    private int guideHeight=0;

    public OrderGuideHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeHeight();
    }

    private void computeHeight(){

        String testName =
            getResources().getString(R.string.kg_sorted_by_menu_song_name);
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.b1_));// 设置字体大小
        paint.getTextBounds(testName, 0, testName.length(), bounds);
        // Example: a 300px textWidth gives 300*2*0.46 = 276, then 276*0.22 = 60.72, truncated to a
        // picWidth of 60. With itemheight 100 and oh 50, guideHeight is 50 + 200 + (100 - 60)/2 =
        // 270.
        int textWidth =
            bounds.width() + DisplayUtil.dip2px(KGApplication.getContext(), 40) + getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.b1z);
        int picWidth = (int) ((int) (textWidth * 2 * 0.46f) * 0.22f);
        int itemheight = getResources().getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.b1u);
        guideHeight =
            getResources().getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.oh) + 2 * itemheight + (itemheight - picWidth) / 2;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Once the measured height reaches guideHeight this check fails, so the requestLayout
        // below does not repeat indefinitely.
        if(getMeasuredHeight()<guideHeight){
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            // A top at screen y 0 means the view starts under the status bar, so that bar's height
            // is added on top of guideHeight.
            if(loc[1] == 0 ){
            getLayoutParams().height = guideHeight + DisplayUtils.getStatusBarHeight(KGApplication.getContext());
            }else{
                getLayoutParams().height = guideHeight ;
            }
            requestLayout();
        }
    }
}
