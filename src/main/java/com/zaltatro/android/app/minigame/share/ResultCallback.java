/*
 * Declares a callback that reports one boolean outcome.
 */
package com.zaltatro.android.app.minigame.share;

public interface ResultCallback {
    void onResult(boolean result);

}
