/*
 * Sends the like request queued by LikeClickListener, using the like id from the delegate's
 * guestInfo.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.text.TextUtils;

import com.zaltatro.android.userCenter.newest.request.UserLikeRequest;

class LikeClickRunnable implements Runnable {

    final LikeClickListener likeListener;

    LikeClickRunnable(LikeClickListener listener) {
        this.likeListener = listener;
    }

    @Override
    public void run() {
        // No request is made when the like id is null or empty.
        if (!TextUtils.isEmpty(this.likeListener.delegate.guestInfo.getLikeId())) {
            new UserLikeRequest().sendUserLike(this.likeListener.delegate.guestInfo.getLikeId(), this.likeListener.delegate.mUserId);
        }
    }
}
