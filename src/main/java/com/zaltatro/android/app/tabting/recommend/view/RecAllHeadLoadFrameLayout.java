package com.zaltatro.android.app.tabting.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.widget.XCommonLoadingLayout;

/**
 * A loading row of the listen tab's recommend list (its header or its footer) that a load report
 * is bound to: once the load ends, failed or shown, the row's loading animation stops.
 */
public class RecAllHeadLoadFrameLayout extends FrameLayout implements LoadCallback {

    public RecAllHeadLoadFrameLayout(Context context) {
        super(context);
    }

    public RecAllHeadLoadFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoadFailed() {
        stopLoading(this);
    }

    @Override
    public void onLoadFailedWithMessage(String message) {
        stopLoading(this);
    }

    @Override
    public int getPageId() {
        return PageIdHelper.getPageId(getContext());
    }

    @Override
    public void onContentShown() {
        stopLoading(this);
    }

    @Override
    public void onAttached() {
    }

    private static void stopLoading(View view) {
        if (view instanceof XCommonLoadingLayout) {
            ((XCommonLoadingLayout) view).stopLoading();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopLoading(group.getChildAt(i));
            }
        }
    }
}
