/*
 * Lays out a nickname row, stretching a target view to the total width of the visible children
 * inside the shrink layout. onMeasure computes that sum after the normal measure pass. onLayout
 * then places the target view at the left edge with that width and this view's full height.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.ugc.wusing.view.HeadShrinkLinearLayout;

/**
 * 用于昵称布局
 * 布局时把 targetView 的宽度设为 ShrinkLayout 中可见子 View 的宽度之和
 */
public class NickNameLayout extends RelativeLayout {

    /**
     * Recomputed on every measure pass and read in onLayout; stays 0 if either child view was not
     * found.
     */
    private int childWidthSum = 0;

    private HeadShrinkLinearLayout shrinkLayout = null;
    private View targetView = null;

    public NickNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NickNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 忽略传入的监听器, 这个父布局不接收点击事件
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        shrinkLayout = (HeadShrinkLinearLayout) findViewById(R.id.nickname_shrink_layout);
        targetView = findViewById(R.id.nickname_target_view);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass runs first, so the children's measured widths are current before they are
        // summed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        childWidthSum = 0;

        if (shrinkLayout == null || targetView == null) {
            return;
        }

        int childCount = shrinkLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = shrinkLayout.getChildAt(i);

            if (child != null) {
                // Only VISIBLE children count; for example, widths 40 and 60 with a third child
                // GONE give 100.
                if (child.getVisibility() == VISIBLE) {
                    childWidthSum += child.getMeasuredWidth();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (targetView == null) {
            return;
        }

        // Replaces the position the base layout just gave the target view, in this view's
        // coordinates; b - t is this view's height.
        targetView.layout(0, 0, childWidthSum, b - t);
    }
}
