package com.zaltatro.android.app.fanxing.classify.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.fanxing.widget.ExposureCallback;

/**
 * The empty-and-error state view of a live list page that holds a load-failure view: its
 * {@link ExposureCallback} drives that view through the list's load states. Without a failure
 * view among its children it has none, and the page shows its own state view.
 */
public class BaseEmptyAndErrorView extends FrameLayout {

    private ExposureCallback kanErrorViewImpl;

    public BaseEmptyAndErrorView(Context context) {
        super(context);
    }

    public BaseEmptyAndErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KGLoadFailureCommonViewBase) {
                kanErrorViewImpl = new ExposureCallback((KGLoadFailureCommonViewBase) child);
                break;
            }
        }
    }

    public ExposureCallback getKanErrorViewImpl() {
        return kanErrorViewImpl;
    }
}
