/*
 * Callback for the stages of a share: start, integer progress, success and failure.
 */
package com.zaltatro.common.share.callback;

public interface ShareListener {
    void onShareStart();

    void onShareProgress(int progress);

    void onShareSuccess();

    void onShareFailure();

}
