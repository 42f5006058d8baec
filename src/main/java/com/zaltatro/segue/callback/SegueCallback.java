/*
 * Listener methods for progress counts, completion, cancellation, a view attached at a line index,
 * and play state changes.
 */
package com.zaltatro.segue.callback;

import android.view.View;

public interface SegueCallback {
    void onProgress(int current, int total);
    void onComplete();
    void onCancel();
    void onViewAttached(View view, int lineIndex);
    void onStateChanged(boolean isPlaying);
}
