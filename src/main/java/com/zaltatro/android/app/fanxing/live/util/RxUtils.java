/*
 * RxJava helpers for unsubscribing several subscriptions at once and for swallowing errors.
 */
package com.zaltatro.android.app.fanxing.live.util;

import com.zaltatro.common.utils.DebugLog;

import rx.Subscription;
import rx.functions.Func1;

public class RxUtils {
    /**
     * 安全移除 Subscription
     */
    public static void unsubscribeAll(Subscription... subscriptions) {

        if (subscriptions == null) {
            return;
        }

        for (Subscription s : subscriptions) {

            // Null entries and subscriptions that are already unsubscribed are skipped, so
            // repeated calls are harmless.
            if (s != null && !s.isUnsubscribed()) {

                s.unsubscribe();
            }
        }
    }

    /** The same as unsubscribeAll. */
    public static void unsubscribe(Subscription... subscriptions) {
        unsubscribeAll(subscriptions);
    }

    /**
     * Func1 that logs the error in debug builds and returns null, so it can replace an error with
     * a null value.
     */
    public static class OnErrorIgnoreHandler<T, T2> implements Func1<T, T2> {

        private String tag = "OnErrorIgnoreHandler";

        public OnErrorIgnoreHandler() {
        }

        public OnErrorIgnoreHandler(String tag) {
            this.tag = tag;
        }

        @Override
        public T2 call(T throwable) {
            if (DebugLog.DEBUG) DebugLog.e(tag, "onError: " + throwable);
            return null;
        }
    }
}
