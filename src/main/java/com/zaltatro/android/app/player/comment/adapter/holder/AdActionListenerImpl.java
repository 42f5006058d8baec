package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

/**
 * What the ad rows of the user's comment pages do with their ad: the ad service that would open
 * and count it is not rebuilt (a plain stand-in), so clicks and exposures are logged with the
 * page they happened on; a tap on the row's comment button opens nothing either.
 */
public class AdActionListenerImpl implements SongCommentAdProcessor.AdActionListener {
    private static final String TAG = "CommentAdAction";
    private final DelegateFragment fragment;

    public AdActionListenerImpl(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private String page() {
        return fragment == null ? "none" : fragment.getClass().getSimpleName();
    }

    @Override
    public void onCommentClick(View v) {
        DebugLog.d(TAG, "comment click on " + page());
    }

    @Override
    public void onAdClick(View v) {
        DebugLog.d(TAG, "ad click on " + page());
    }

    @Override
    public void onExposed() {
        DebugLog.d(TAG, "ad exposed on " + page());
    }

    @Override
    public void onHalfExposed() {
        DebugLog.d(TAG, "ad half exposed on " + page());
    }
}
