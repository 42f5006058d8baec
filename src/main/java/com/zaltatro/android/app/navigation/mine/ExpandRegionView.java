/*
 * Custom LinearLayout that inflates one child layout holding a background image and a content
 * image, and lets callers set both bitmaps and drive its own height through its layout params.
 * Callers read the current height with getLpHeight and set a new one with setLpHeight, and
 * getExpandModeHeight supplies a target height derived from the screen width.
 */
package com.zaltatro.android.app.navigation.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class ExpandRegionView extends LinearLayout {

    private ImageView backgroundIv;
    private ImageView contentIv;
    private int screenHeight = -1;
    private int expandHeight = -1;

    private final int baseHeight = 600;

    private boolean expanded = false;


    public ExpandRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExpandRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates with attachToRoot false and then adds the result explicitly, so the inflated root
     * becomes this layout's single child.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.awm, this, false);
        backgroundIv = (ImageView) contentView.findViewById(R.id.ibz);
        contentIv = (ImageView) contentView.findViewById(R.id.ic0);
        addView(contentView);
    }

    public View getContentIv() {
        return contentIv;
    }

    /**
     * Layout params must already be assigned, which means the view is attached to a parent; the
     * new height takes effect on the layout pass that requestLayout schedules.
     */
    public void setLpHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        // 首次调用时缓存屏幕高度
        if (screenHeight < 0) {
            int[] dm = DisplayUtils.getScreenSize(KGApplication.getContext());
            screenHeight = dm[1];
        }
        requestLayout();
    }

    public int getLpHeight() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        return layoutParams.height;
    }

    /**
     * Computed once and then cached: a 1080 px wide screen gives (int)(0.22222222 × 1080) = 240
     * px, and later calls return 240 even if the width changes.
     */
    public int getExpandModeHeight() {
        if (expandHeight < 0) {
            expandHeight = (int) (0.22222222f * DisplayUtils.getScreenWidth(getContext()));
        }
        return expandHeight;
    }

    public void setBackoundBitmap(Bitmap backoundBitmap) {
        backgroundIv.setImageBitmap(backoundBitmap);
    }

    public void setContentBitmap(Bitmap backoundBitmap) {
        contentIv.setImageBitmap(backoundBitmap);
    }
}
