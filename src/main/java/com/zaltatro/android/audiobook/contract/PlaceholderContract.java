package com.zaltatro.android.audiobook.contract;

public class PlaceholderContract {

    public interface PlaceholderCallback {
        void onRetry();

        /** Loads the page's data again (after a sync changed it), as a retry does. */
        default void reload() {
            onRetry();
        }
    }

    /**
     * Marker interface that declares no methods.
     */
    public interface PlaceholderView {
    }
}
