/*
 * Frame layout that sizes its background layers from the measured content and the tab bars.
 * onFinishInflate looks up the background sub-layout, both tab layouts, the top and bottom images
 * and the header and footer by id, and hooks the main tab's state callback. onMeasure sizes the
 * background to the content plus a top space. It then tells the background how much of its bottom
 * to cut out for the visible tabs. Both images get the content's width and a height built from the
 * header, the footer and fixed spacing.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DisplayUtils;

public class FullBgFrameLayout extends FrameLayout {
    private FullBgFrameSubLayout bgLayout = null;

    private MusicZoneTabLayout subTabLayout;
    private MusicZoneTabLayout tabLayout;
    private ImageView topImage, bottomImage;
    private View headerView, footerView;

    public FullBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBgFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bgLayout = (FullBgFrameSubLayout) findViewById(R.id.fuo);
        subTabLayout = (MusicZoneTabLayout) findViewById(R.id.fv4);
        tabLayout = (MusicZoneTabLayout) findViewById(R.id.dre);
        // Switches the cut-out between round and square corners only while the sub tab bar is
        // hidden: when isTop is true the corners are round, otherwise square.
        tabLayout.setCallback(new MusicZoneTabLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isTop) {
                if (subTabLayout.getVisibility() != VISIBLE) {
                    bgLayout.setRectBg(!isTop);
                    bgLayout.invalidate();
                }
            }
        });

        topImage = (ImageView) findViewById(R.id.fuj);
        bottomImage = (ImageView) findViewById(R.id.fup);

        headerView = findViewById(R.id.fus);
        footerView = findViewById(R.id.fv3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (bgLayout != null) {
            ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
            View content = findViewById(R.id.fur);
            if (params != null && content != null) {
                params.width = content.getMeasuredWidth();
                params.height = content.getMeasuredHeight() + getTopSpaceHeight();
                // setLayoutParams requests another layout, so the new background size is measured
                // on a later pass.
                bgLayout.setLayoutParams(params);
            }

            // Example: a visible 40 px tab bar and a hidden sub tab bar give a 40 px cut-out; with
            // both hidden the height is 0 and nothing is cleared.
            int holeHeight = 0;
            if (tabLayout.getVisibility() == VISIBLE) {
                holeHeight += tabLayout.getMeasuredHeight();
            }
            if (subTabLayout.getVisibility() == VISIBLE) {
                holeHeight += subTabLayout.getMeasuredHeight();
            }
            bgLayout.setHeightBottomHollowingOut(holeHeight);

            ViewGroup.LayoutParams imageParams;
            imageParams = topImage.getLayoutParams();
            int bgWidth = content.getMeasuredWidth();
            int bgHeight = getTopSpaceHeight() + headerView.getMeasuredHeight() + footerView.getMeasuredHeight()
                    + DisplayUtils.dip2px(11.0f+9.5f) + DisplayUtils.dip2px(15.0f) + DisplayUtils.dip2px(45.0f);
            if (imageParams != null) {
                imageParams.width = bgWidth;
                imageParams.height = bgHeight;
            }
            imageParams = bottomImage.getLayoutParams();
            if (imageParams != null) {
                imageParams.width = bgWidth;
                imageParams.height = bgHeight;
            }
        }
    }

    /**
     * Sum of the bar dimension, the status bar height when hasTopPadding is true, and 10 dp.
     */
    private int getTopSpaceHeight() {
        return getResources().getDimensionPixelSize(R.dimen.oh) +
                (hasTopPadding() ? DisplayUtils.getStatusBarHeight() : 0) + DisplayUtils.dip2px(10.0f);
    }

    private boolean hasTopPadding() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment != null) {
            View decorView = fragment.getView();
            if (decorView != null) {
                View bodyView = decorView.findViewById(R.id.yz);
                if (bodyView != null) {
                    ViewGroup.LayoutParams params = bodyView.getLayoutParams();
                    // Negative heights such as MATCH_PARENT or WRAP_CONTENT fail this test, and a
                    // missing fragment, view or params object also gives false.
                    if (params != null && params.height > getResources().getDimensionPixelSize(R.dimen.oh)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
