package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees2.MusicFeesListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee listener of an activity ({@code AbsBaseActivity.getMusicFeesDelegate()}), handed to every
 * fee task that a screen of the activity starts. It shows the progress dialog while a task runs;
 * results that come while the activity is in the background wait until
 * {@link #resumePendingFees()}. It decides nothing about fees: the tasks do. The tasks call it on the fee
 * queue's thread: the dialog is shown and dismissed on the activity's UI thread.
 */
public class MusicFeesDelegate implements MusicFeesListener {

    private AbsBaseActivity activity;
    private final List<Object> pendingResults = new ArrayList<>();
    private Object lastResult;
    private int running;

    public MusicFeesDelegate(AbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setActivity(AbsFrameworkActivity activity) {
        this.activity = activity;
    }

    public AbsBaseActivity getActivity() {
        return activity;
    }

    @Override
    public void onStart() {
        running++;
        if (activity != null && activity.isActivityResumed()) {
            activity.runOnUiThread(activity::showProgressDialog);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(Object result) {
        onResult(result);
    }

    @Override
    public void onFailure(Object result) {
        onResult(result);
    }

    @Override
    public void onCancel(Object result) {
        onResult(result);
    }

    @Override
    public void onError(Object result) {
        onResult(result);
    }

    /** A task's result: kept at once while the activity is in front, else it waits for the activity. */
    @Override
    public synchronized void onResult(Object result) {
        if (activity != null && activity.isActivityResumed()) {
            lastResult = result;
        } else {
            pendingResults.add(result);
        }
    }

    @Override
    public void onFinish() {
        running = Math.max(0, running - 1);
        if (running == 0 && activity != null) {
            activity.runOnUiThread(activity::dismissProgressDialog);
        }
    }

    @Override
    public void onRetry() {
        running = 0;
        if (activity != null) {
            activity.runOnUiThread(activity::dismissProgressDialog);
        }
    }

    @Override
    public int getRequestCode() {
        return System.identityHashCode(this);
    }

    public synchronized Object getLastResult() {
        return lastResult;
    }

    /** The activity is in front again: the results that waited for it are taken, the latest last. */
    public synchronized void resumePendingFees() {
        if (!pendingResults.isEmpty()) {
            lastResult = pendingResults.get(pendingResults.size() - 1);
            pendingResults.clear();
        }
        if (running == 0 && activity != null) {
            activity.dismissProgressDialog();
        }
    }

    public synchronized boolean hasPendingFees() {
        return !pendingResults.isEmpty();
    }

    /** The screen that used the delegate is gone: what waited is dropped. */
    public synchronized void release() {
        pendingResults.clear();
        running = 0;
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }
}
