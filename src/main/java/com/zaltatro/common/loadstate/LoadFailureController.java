package com.zaltatro.common.loadstate;

import android.view.View;

/** Shows a page's load-failure view when its load fails and hides it once a load succeeds. */
public class LoadFailureController {

    private final View failureView;

    LoadFailureController(View failureView) {
        this.failureView = failureView;
    }

    public void show() {
        if (failureView != null) {
            failureView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (failureView != null) {
            failureView.setVisibility(View.GONE);
        }
    }

    /** A load succeeded: the failure view goes. */
    public void onLoadSuccess() {
        hide();
    }
}
