package com.zaltatro.android.audiobook.contract;

public class PlaceholderContract {

    public interface PlaceholderCallback {
        void onRetry();
    }

    /**
     * Marker interface that declares no methods.
     */
    public interface PlaceholderView {
    }
}
