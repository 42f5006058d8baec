/*
 * Sizes a background child to cover exactly the visible top and bottom bars of this
 * RelativeLayout. The three children are looked up by resource id after inflation, and each
 * measure pass writes the summed height into the background's layout params.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;

public class PreviewBgZoomLayout extends RelativeLayout {
    private View backgroundView;
    private View topBar;
    private View bottomBar;

    public PreviewBgZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewBgZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All three ids must be present in the inflated children, because onMeasure uses them
        // without null checks.
        backgroundView = findViewById(R.id.ihs);
        topBar = findViewById(R.id.ihw);
        bottomBar = findViewById(R.id.ihx);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only GONE bars are skipped; INVISIBLE bars still count. For example, a 120px top bar and
        // a 200px bottom bar give 320px. If both are gone, the background takes the whole layout
        // height.
        int bgHeight = 0;
        if (topBar.getVisibility() != View.GONE) {
            bgHeight += topBar.getMeasuredHeight();
        }
        if (bottomBar.getVisibility() != View.GONE) {
            bgHeight += bottomBar.getMeasuredHeight();
        }
        if (bgHeight == 0) {
            bgHeight = getMeasuredHeight();
        }
        // Set after super.onMeasure, so the new height takes effect on the next measure pass.
        backgroundView.getLayoutParams().height = bgHeight;
    }
}
