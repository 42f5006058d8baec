/*
 * Runs on BackgroundExecutor after a tip tap and sets the comment-tip-clicked flag in
 * PreferenceManager2.
 */
package com.zaltatro.android.app.common.comment.widget;

import com.zaltatro.common.prefs.PreferenceManager2;

class TipClickTask implements Runnable {

    final TipClickListener listener;

    TipClickTask(TipClickListener tipClickListener) {
        this.listener = tipClickListener;
    }

    @Override
    public void run() {
        PreferenceManager2.getInstance().setCommentTipClicked(true);
    }

}
