/*
 * Confirm action for the mobile-network dialog. Each click is reported to DataCollector, with
 * errors ignored, and then the owning comment-list fragment's openVideo is called through the
 * parent listener.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

class MultiRoomCommentListFragment$1$1 implements View.OnClickListener {
    final MultiRoomCommentListFragment$1 parentListener;

    MultiRoomCommentListFragment$1$1(MultiRoomCommentListFragment$1 listener) {
        this.parentListener = listener;
    }

    public void onConfirmed(View v) {
        this.parentListener.fragment.openVideo();
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        this.onConfirmed(v);
    }
}
