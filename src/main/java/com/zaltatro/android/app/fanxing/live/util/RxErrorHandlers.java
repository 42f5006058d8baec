package com.zaltatro.android.app.fanxing.live.util;

import com.zaltatro.common.utils.DebugLog;

import rx.functions.Func1;

/** Error handlers for the live part's request chains. */
public class RxErrorHandlers {

    /**
     * Lets a chain go on after a failed step: the error is logged under the tag and the chain emits
     * null in place of the step's value, which its subscriber takes as "nothing".
     */
    public static class OnErrorIgnoreHandler<T> implements Func1<Throwable, T> {
        private final String tag;

        public OnErrorIgnoreHandler(String tag) {
            this.tag = tag;
        }

        @Override
        public T call(Throwable throwable) {
            DebugLog.e(tag, "ignored error: " + throwable);
            return null;
        }
    }
}
