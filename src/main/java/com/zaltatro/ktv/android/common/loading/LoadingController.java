/*
 * Routes loading-indicator calls either to a LoadInfo built by LoadReporter or, when no loader
 * exists yet, to the given callback or to LoadingUtils. resetLoader must run first for the
 * LoadInfo path to be used. Until then, updateMessage reaches only the callback, and
 * showLoadingMessage falls back to LoadingUtils.
 */
package com.zaltatro.ktv.android.common.loading;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DisplayUtils;

public class LoadingController {

    private LoadInfo loader = null;

    private AbsFrameworkFragment fragment;
    private AbsFrameworkActivity activity;
    private LoadCallback loadingCallback;

    public LoadingController(LoadCallback callback, AbsFrameworkFragment fragment) {
        this.loadingCallback = callback;
        this.fragment = fragment;
    }

    /**
     * Cancels any previous loader before replacing it, so only one is live. The fragment
     * parameter, not the field, is bound to the new loader.
     */
    public void resetLoader(boolean isFragment, AbsFrameworkFragment fragment) {
        if (loader != null) {
            loader.cancel();
        }
        if (isFragment) {
            this.loader = LoadReporter.newBuilder().setFragment(fragment).build();
        } else {
            this.loader = LoadReporter.newBuilder().setCallback(loadingCallback).build();
        }
    }

    public void updateMessage(String message) {
        if (loader != null) {
            // When the activity field does not pass isActivityValid, reporting is suppressed
            // before the failure message is handed over.
            if (!DisplayUtils.isActivityValid(activity)) {
                loader.suppressReport();
            }
            loader.failWithMessage(message);
        } else if (loadingCallback != null) {
            loadingCallback.onLoadFailedWithMessage(message);
        }
    }

    /**
     * None of these finishing calls (succeed, fail, cancel) clear the loader. Later calls
     * therefore still go to the same LoadInfo until resetLoader replaces it.
     */
    public void dismissLoading() {
        if (loader != null) {
            loader.succeed();
        }
    }

    public void stopLoading() {
        if (loader != null) {
            loader.fail();
        }
    }

    public void showLoadingMessage(String message) {
        if (loader != null) {
            if (!DisplayUtils.isActivityValid(activity)) {
                loader.suppressReport();
            }
            loader.showMessage(message);
        } else if (fragment != null) {
            LoadingUtils.showLoading(fragment, message);
        } else if (activity != null) {
            LoadingUtils.showLoading(activity, message);
        }
    }

    public void cancelLoading() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
