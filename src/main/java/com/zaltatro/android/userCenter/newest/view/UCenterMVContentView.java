/*
 * FrameLayout that inflates its own layout and sizes itself from a video width/height ratio. In
 * each measure pass it works out the size, gives the cover image the same size, sets child
 * gravities, and measures the children at the computed size.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class UCenterMVContentView extends FrameLayout {

    private ImageView coverImage = null;

    /**
     * Width divided by height. 0 means not set yet, which gives a default portrait size.
     */
    private double videoRatio = 0;

    public UCenterMVContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public UCenterMVContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.cps, this, true);
    }

    /**
     * Triggers a new layout so onMeasure applies the new ratio.
     */
    public void setVideoMul(float ratio) {
        videoRatio = ratio;
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (videoRatio == 0) {
            // Default is two thirds of the screen width minus 83dp, at 9:16. If 83dp is 249px on a
            // 1080px screen: (1080 - 249) / 3 * 2 = 554 wide and 554 / 0.5625 = 984 tall, after
            // integer truncation.
            width = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(83.0f)) / 3 * 2;
            height = (int) (width / 0.5625);
        } else if (videoRatio > 1) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = (int) (width / videoRatio);
        } else {
            // Square or portrait video uses two thirds of the width after 10dp is removed. The
            // height grows as the ratio falls below 1.
            width = (View.MeasureSpec.getSize(widthMeasureSpec) - DisplayUtils.dpToPx(10.0f)) * 2 / 3;
            height = (int) (width / videoRatio);
        }
        setMeasuredDimension(width, height);

        // The cover is looked up during measure, so getCoverView returns null until the first
        // measure pass.
        coverImage = (ImageView) findViewById(R.id.ayf);
        LayoutParams coverParams = (LayoutParams) coverImage.getLayoutParams();
        if (coverParams != null) {
            coverParams.width = width;
            coverParams.height = height;
        }
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The child with id mkw is pinned to the bottom; every other child is centered.
                if (child.getId() == R.id.mkw) {
                    lp.gravity = Gravity.BOTTOM;
                } else {
                    lp.gravity = Gravity.CENTER;
                }
            }
        }
        // The children are measured at the computed size, keeping the caller's measure modes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public View getCoverView() {
        return coverImage;
    }
}
