/*
 * Click handler for the video entry on the comment list. When checkNetwork returns false, nothing
 * more happens here. On a mobile network a confirmation dialog is shown, and its confirm button
 * opens the video through MultiRoomCommentListFragment$1$1. On any other network the video opens
 * at once.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

class MultiRoomCommentListFragment$1 implements View.OnClickListener {
    final MultiRoomCommentListFragment fragment;

    MultiRoomCommentListFragment$1(MultiRoomCommentListFragment fragment) {
        this.fragment = fragment;
    }

    public void handleClick(View v) {
        if (NetworkUtils.checkNetwork(this.fragment.getContext())) {
            if (DisplayUtils.isMobileNetwork(this.fragment.getContext())) {
                DisplayUtils.showMobileNetworkDialog(this.fragment.getContext(), "继续播放", new MultiRoomCommentListFragment$1$1(this));
            } else {
                this.fragment.openVideo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        this.handleClick(v);
    }
}
