/*
 * Reports list-exposure events for the fragment's current category through the
 * ClassifyMoreBiCallback delegate, found by tag in the fragment's delegate manager on first use
 * and then cached. State 5 is reported when the view is set, and state 4 on each resume after a
 * pause, together with a tab refresh of 4 on the fragment.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;

public class CategoryReportPresenter extends BaseDelegate {
    private HomeListFragment fragment;
    private ClassifyMoreBiCallback reporter;

    public CategoryReportPresenter(Activity activity , HomeListFragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        report(5);
    }

    @Override
    public void resume() {
        // The inherited paused flag is read before super.resume(), so it reflects the state from
        // before this resume.
        if (paused) {
            report(4);
            if (fragment != null) {
                fragment.onTabRefreshed(4);
            }
        }
        super.resume();
    }

    private void report(int state) {
        if (fragment == null) {
            return;
        }
        if (reporter == null) {
            Object obj = fragment.getDelegateManager().findByTag(ClassifyMoreBiCallback.class.getSimpleName());
            reporter = (ClassifyMoreBiCallback) obj;
        }
        reporter.reportListExpo(fragment.getParentCategory(), fragment.getCurrentCategory(), state);
    }

    @Override
    public String getTag() {
        return CategoryReportPresenter.class.getSimpleName();
    }
}
