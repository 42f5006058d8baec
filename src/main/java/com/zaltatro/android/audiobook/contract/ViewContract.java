package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.OpusPageInfo;

import java.util.List;

/**
 * Shared view interfaces. Most other contracts extend RetryView, which also brings in
 * LifecycleView.
 */
public class ViewContract {

    /** A page that shows its loading, content and failure (onResume2) states, and hints when empty. */
    public interface HintView {
        void onResume2();

        void showLoadingState();

        void showContentState();

        /**
         * Takes varargs, so callers may pass no hints at all.
         */
        void showHints(String... strArr);
    }

    public interface ItemCallback {
        void onItemSelected(OpusPageInfo opusPageInfo);
    }

    /**
     * A page's three load states: its content, its loading view, and its failure view with a retry
     * (onResume2).
     */
    public interface LifecycleView {
        void onResume2();

        void showContent();

        void showLoading();
    }

    public interface ListCallback extends LifecycleView {
        void showList(List<OpusPageInfo> list);

        void updateList(List<OpusPageInfo> list);
    }

    /**
     * Extends LifecycleView, so implementers must also supply onResume2, showContent and showLoading.
     */
    public interface RetryView extends LifecycleView {
        void onRetry();
    }

    public interface StatusCallback {
        void setStatusFlags(boolean z, boolean z2, boolean z3);

        void showStatus(int i, String str);
    }

    public interface StatusView {
        void refreshView();

        void setLoadingState(boolean z, boolean z2);

        void showMessage(int i, String str);
    }

    public interface TipsView {
        /**
         * Takes varargs, so zero tips is a valid call.
         */
        void showTips(String... strArr);
    }
}
