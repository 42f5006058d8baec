package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.XCommonLoadingLayout;

/**
 * The header of a pull-to-refresh list (layout pull_to_refresh_header): a frame around the
 * loading layout, whose background and loading view a page may restyle.
 */
public class XFrameLoadingLayout extends FrameLayout {
    /** The loading layout inside the frame. */
    public XCommonLoadingLayout mInnerLayout;
    /** The loading view of {@link #mInnerLayout}. */
    public CommonLoadingView loadingView;

    public XFrameLoadingLayout(Context context) {
        super(context);
    }

    public XFrameLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XFrameLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInnerLayout = (XCommonLoadingLayout) findViewById(com.zaltatro.common.R.id.fbx);
        if (mInnerLayout != null) {
            loadingView = mInnerLayout.getLoadingView();
        }
    }
}
