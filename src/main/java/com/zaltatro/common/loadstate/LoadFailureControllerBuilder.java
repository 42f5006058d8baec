package com.zaltatro.common.loadstate;

import android.view.View;

/** Builds a page's {@link LoadFailureController} for its failure view. */
public class LoadFailureControllerBuilder {

    private View failureView;

    public static LoadFailureControllerBuilder create() {
        return new LoadFailureControllerBuilder();
    }

    public LoadFailureControllerBuilder setFailureView(View failureView) {
        this.failureView = failureView;
        return this;
    }

    public LoadFailureController build() {
        return new LoadFailureController(failureView);
    }
}
