package com.zaltatro.fanxing.widget;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.fanxing.base.BaseActivity;

/**
 * Drives a live list page's load-failure view through the page's load states and keeps what
 * ExposureTracker needs to report the load: when the load started, the page (source) id and the
 * category the list shows. ExposureTracker forwards the states here and reads the times back.
 */
public class ExposureCallback implements FanxingStateCallback {

    private final KGLoadFailureCommonViewBase failureView;

    /** SystemClock.elapsedRealtime() when the current load started, 0 before any load. */
    private long startTime;

    private boolean resumed;

    /** The category (channel) the list shows; 0 when the page has none. */
    private int categoryId;

    /** The page id a load is reported under; -1 until an activity page sets it. */
    private int pageId = -1;

    private String selectedPage;

    public ExposureCallback(KGLoadFailureCommonViewBase failureView) {
        this.failureView = failureView;
    }

    /** The view a tap on which retries the load: the failure view itself. */
    public View getRetryView() {
        return failureView;
    }

    /** The view whose visibility decides whether the load is reported. */
    public View getTargetView() {
        return failureView;
    }

    @Override
    public void onFragmentResume(boolean noSpring, boolean transparent, AbsFrameworkFragment fragment) {
        startTime = SystemClock.elapsedRealtime();
        resumed = true;
        if (failureView != null) {
            // The page reports the load itself from here on, so the view does not report again.
            failureView.onAttached();
        }
    }

    /** As onFragmentResume, for a list that shows the given category. */
    public void onFragmentResume(boolean noSpring, boolean transparent, AbsFrameworkFragment fragment,
            int categoryId) {
        this.categoryId = categoryId;
        onFragmentResume(noSpring, transparent, fragment);
    }

    public void onActivityResume(int pageId, boolean transparent, BaseActivity activity) {
        this.pageId = pageId;
        startTime = SystemClock.elapsedRealtime();
        resumed = true;
        if (failureView != null) {
            failureView.onAttached();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        showFailMessage(errorMsg);
    }

    /** Shows the failure view, with the message when there is one. */
    public void showFailMessage(String message) {
        if (failureView == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            failureView.onLoadFailed();
        } else {
            failureView.onLoadFailedWithMessage(message);
        }
    }

    /**
     * Shows the state of a list of the given category after a load: the failure view on an
     * error, nothing otherwise. An empty list without an error is the empty view's business.
     */
    public void showState(boolean isEmpty, boolean isError, AbsFrameworkFragment fragment, int categoryId) {
        this.categoryId = categoryId;
        if (failureView == null) {
            return;
        }
        if (isError) {
            failureView.onLoadFailed();
        } else {
            failureView.onContentShown();
        }
    }

    @Override
    public void onEnter() {
        if (failureView != null) {
            failureView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeave() {
        if (failureView != null) {
            failureView.onContentShown();
        }
    }

    /** The page left the screen or its measurement ended: the next load starts a new one. */
    public void onStop() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    /** Another page (by class name) was selected in the host; its load starts from scratch. */
    public void onPageSelected(String cls) {
        selectedPage = cls;
        startTime = 0;
    }

    /** Runs the task once the failure view is laid out, or at once without a view. */
    public void runWhenReady(Runnable task) {
        if (task == null) {
            return;
        }
        if (failureView != null) {
            failureView.post(task);
        } else {
            task.run();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /** The page id the load is reported under: the activity's when set, else the view's page. */
    public int getSourceId() {
        if (pageId > 0) {
            return pageId;
        }
        return failureView != null ? failureView.getPageId() : 528178838;
    }

    public String getSelectedPage() {
        return selectedPage;
    }
}
