/*
 * Pager whose height is fixed as a fraction of the screen width. Once a touch reaches it, it stops
 * its ancestors from intercepting that touch.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class IdentifyResultViewPage extends ViewPager {

    private PageListener listener;

    private int screenWidth = DisplayUtil.getScreenWidth
            (KGApplication.getContext());

    public IdentifyResultViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The height keeps only the mode of the given spec. A 1080 px wide screen gives 1080 ×
        // 0.72 ≈ 777 px; screens wider than 1920 use 0.77.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (screenWidth * (screenWidth > 1920 ? 0.77f : 0.72f)), heightMode));

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        if (getParent() != null) {
            // Called on every intercept check, so the ancestors cannot claim the gesture once this
            // pager sees it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public interface PageListener {
    }
}
