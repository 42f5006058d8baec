package com.zaltatro.android.app.remixflutter.comment.adapter;

/**
 * anim 回调
 */
public interface StopAnimationCallback {

    /**
     * anim stop
     */
    void onAnimationStop();
}
