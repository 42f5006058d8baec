/*
 * Keeps an exposure callback in step with page lifecycle events and reports a load result once the
 * tracked view is shown again after being hidden. Each resume saves the page context and clears
 * the tracking flags. Error, leave and runWhenReady events call shouldDelay: while the page is
 * paused, visible or in the foreground, it replays the saved resume if the callback is not
 * resumed; otherwise it records the elapsed load time and stops the callback. A later
 * setVisible(true) then either replays the resume or calls reportExposure, depending on firstLoad.
 */
package com.zaltatro.fanxing.widget;

import android.os.SystemClock;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.base.BaseActivity;

public class ExposureTracker implements FanxingStateCallback {
    private ExposureCallback callback;
    /**
     * Starts true, so shouldDelay returns true until setVisible(false) is called.
     */
    private boolean visible = true;
    /**
     * Resume handlers clear this. Error, leave, page-select and runWhenReady set it. When the view
     * becomes visible, a false value replays the saved resume and a true value attempts a report.
     */
    private boolean firstLoad = true;
    private boolean paused;
    /**
     * Only onLeave sets this. It is passed as the first argument of the load report, and it lets
     * reportExposure skip the target-view check.
     */
    private boolean reportPending;
    /**
     * Set only when shouldDelay returns false. reportExposure reports nothing without it.
     */
    private boolean checking;
    private boolean hasRunnable;
    private boolean foreground;
    private boolean fragmentFlag;
    private boolean fragmentActive;
    /**
     * Milliseconds elapsed since the callback's start time, or 0 when the callback gave no
     * positive start time.
     */
    private long startTime;
    private BaseActivity activity;
    private AbsFrameworkFragment fragment;
    /**
     * Stays -1 until onActivityResume supplies a value. Only a positive id makes setVisible and
     * resumeCallback take the activity path instead of the fragment path.
     */
    private int pageId = -1;

    public ExposureTracker(ExposureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFragmentResume(boolean fragmentFlag, boolean fragmentActive, AbsFrameworkFragment fragment) {
        this.fragmentFlag = fragmentFlag;
        this.fragmentActive = fragmentActive;
        this.fragment = fragment;
        foreground = fragmentActive;
        checking = false;
        startTime = 0;
        firstLoad = false;
        // paused and foreground both copy fragmentActive. For an active page, shouldDelay
        // therefore keeps returning true and nothing is measured.
        paused = fragmentActive;
        reportPending = false;
        hasRunnable = false;
        if (this.callback != null) {
            this.callback.onFragmentResume(fragmentFlag, fragmentActive, fragment);
        }
    }

    public void onActivityResume(int pageId, boolean fragmentActive, BaseActivity activity) {
        this.fragmentActive = fragmentActive;
        this.activity = activity;
        this.pageId = pageId;
        foreground = fragmentActive;
        checking = false;
        startTime = 0;
        firstLoad = false;
        paused = fragmentActive;
        reportPending = false;
        hasRunnable = false;
        if (this.callback != null) {
            this.callback.onActivityResume(pageId, fragmentActive, activity);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        paused = false;
        firstLoad = true;
        reportPending = false;
        if (callback != null) {
            // When not delayed, shouldDelay has already recorded the elapsed time before onStop.
            // When delayed, the saved resume is replayed if the callback has dropped out of the
            // resumed state.
            if (!shouldDelay()) {
                callback.onStop();
            } else if (!callback.isResumed()) {
                resumeCallback();
            }
            callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onEnter() {
        if (this.callback != null) {
            callback.onEnter();
        }
    }

    @Override
    public void onLeave() {
        // Before any resume, firstLoad is still true and a leave is ignored.
        if (!firstLoad) {
            reportPending = true;
            if (callback != null) {
                if (!shouldDelay()) {
                    callback.onStop();
                } else if (!callback.isResumed()) {
                    resumeCallback();
                }
                callback.onLeave();
            }
        }
        firstLoad = true;
    }

    public void onPageSelected(String cls) {
        // Setting paused makes every later shouldDelay return true until the next resume clears
        // it.
        paused = true;
        firstLoad = true;
        reportPending = false;
        if (callback != null) {
            if (!callback.isResumed()) {
                resumeCallback();
            }
            callback.onPageSelected(cls);
        }
    }

    public void runWhenReady(Runnable task) {
        firstLoad = true;
        reportPending = false;
        // Like reportPending, this lets reportExposure skip the target-view visibility check.
        hasRunnable = true;
        if (callback != null) {
            if (!shouldDelay()) {
                callback.onStop();
            } else if (!callback.isResumed()) {
                resumeCallback();
            }
            callback.runWhenReady(task);
        }
    }

    /**
     * Returns false and starts measuring the elapsed load time when the tracker
     * is neither paused, visible nor in the foreground.
     */
    private boolean shouldDelay() {
        checking = false;
        // Example: callback start 1000 and elapsedRealtime 4500 give startTime 3500. A start time
        // of 0 or below gives 0.
        if (paused || visible || foreground) {
            return true;
        } else {
            checking = true;
            if (callback != null) {
                long startTime = callback.getStartTime();
                if (startTime > 0) {
                    this.startTime = SystemClock.elapsedRealtime() - startTime;
                } else {
                    this.startTime = 0;
                }
            }
            return false;
        }
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible)
            return;
        this.visible = visible;
        if (visible) {
            // firstLoad is false only when no leave, error, page-select or runWhenReady has
            // happened since the last resume.
            if (!firstLoad) {
                if (pageId > 0) {
                    onActivityResume(pageId, fragmentActive, activity);
                } else {
                    onFragmentResume(fragmentFlag, fragmentActive, fragment);
                }
            } else {
                reportExposure();
            }
        } else {
            if (callback != null)
                callback.onStop();
        }
    }

    private void reportExposure() {
        // Reports only after a non-delayed shouldDelay has armed checking while the view was
        // hidden.
        if (!visible || !checking)
            return;
        // A plain load whose target view is GONE is dropped, and checking is cleared so it will
        // not report later.
        if (!reportPending && !hasRunnable) {
            View target = callback.getTargetView();
            if (target != null && target.getVisibility() == View.GONE) {
                checking = false;
                return;
            }
        }
        int categoryId = 0;
        int sourceId = 528178838;
        if (callback != null) {
            categoryId = callback.getCategoryId();
            sourceId = callback.getSourceId();
        }
        if (NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            // Without a network connection nothing is sent, but the measurement is still discarded
            // below.
            LoadReporter.getInstance().reportLoadResult(reportPending, sourceId, categoryId, false, startTime, false, false, hashCode(), 0, 0, "", 0, "", "", "");
        }
        // Clearing checking means each armed measurement is reported at most once.
        checking = false;
        startTime = 0;
    }

    private void resumeCallback() {
        if (callback != null) {
            // Only the saved context is forwarded. The tracker's own flags are not reset, unlike
            // in the public resume methods.
            if (pageId > 0) {
                callback.onActivityResume(pageId, fragmentActive, activity);
            } else {
                callback.onFragmentResume(fragmentFlag, fragmentActive, fragment);
            }
        }
    }

    public View getTargetView() {
        return callback != null ? callback.getTargetView() : null;
    }
}
