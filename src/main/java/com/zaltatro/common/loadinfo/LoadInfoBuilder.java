package com.zaltatro.common.loadinfo;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * {@link LoadInfo.Builder} under the short names some pages use: bindView (the failure view shows
 * a failed load), bind (the page toasts it), pageId and type.
 */
public class LoadInfoBuilder extends LoadInfo.Builder {

    public static LoadInfoBuilder create() {
        return new LoadInfoBuilder();
    }

    /** A new builder, like {@link #create()}: each load builds its own LoadInfo. */
    public static LoadInfoBuilder getInstance() {
        return create();
    }

    public LoadInfoBuilder bindView(LoadCallback failureView) {
        setFailureView(failureView);
        return this;
    }

    public LoadInfoBuilder bind(AbsFrameworkFragment fragment) {
        setFragment(fragment);
        return this;
    }

    public LoadInfoBuilder pageId(int pageId) {
        setPreferPageId(pageId);
        return this;
    }

    public LoadInfoBuilder type(int loadType) {
        setLoadType(loadType);
        return this;
    }
}
