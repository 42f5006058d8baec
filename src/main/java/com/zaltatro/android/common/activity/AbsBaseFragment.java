package com.zaltatro.android.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * A page of the app's own activities: it shows its hosting activity's progress (loading) dialog and
 * stops the handlers of work it started.
 */
public class AbsBaseFragment extends AbsFrameworkFragment {

    private AbsBaseActivity baseActivity() {
        Activity activity = getActivity();
        if (activity instanceof AbsBaseActivity) {
            return (AbsBaseActivity) activity;
        }
        return getHostActivity();
    }

    public void showProgressDialog() {
        AbsBaseActivity activity = baseActivity();
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    public void showProgressDialog(boolean cancelable) {
        AbsBaseActivity activity = baseActivity();
        if (activity != null) {
            activity.showProgressDialog(cancelable);
        }
    }

    public void showProgressDialog(boolean cancelable, String message) {
        AbsBaseActivity activity = baseActivity();
        if (activity != null) {
            activity.showProgressDialog(cancelable, message);
        }
    }

    /** pageId only tags the dialog with the page that waits (see AbsBaseActivity). */
    public void showProgressDialog(int pageId, boolean cancelable, String message) {
        showProgressDialog(cancelable, message);
    }

    /** The listener hears when the dialog goes, whether dismissed or cancelled by the user. */
    public void showProgressDialog(DialogInterface.OnDismissListener listener) {
        AbsBaseActivity activity = baseActivity();
        if (activity != null) {
            activity.showProgressDialog(listener);
        }
    }

    public void dismissProgressDialog() {
        AbsBaseActivity activity = baseActivity();
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    public void dismissProgressDialogNew() {
        dismissProgressDialog();
    }

    public boolean isProgressDialogShowing() {
        AbsBaseActivity activity = baseActivity();
        return activity != null && activity.isProgressDialogShowing();
    }

    public void showLoadingDialog() {
        showProgressDialog();
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    /** Drops what the handler still has to do, when the page leaves. */
    public void cancleHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
