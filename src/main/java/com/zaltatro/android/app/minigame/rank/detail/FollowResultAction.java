/*
 * Handles the follow result on the main thread. It always posts a FollowChangedEvent, and only on
 * success notifies the holder's listener and switches the button to the followed look.
 */
package com.zaltatro.android.app.minigame.rank.detail;

import com.zaltatro.android.app.minigame.achievement.event.FollowChangedEvent;
import com.zaltatro.common.environment.UserPrefs;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

class FollowResultAction implements Action1 {
    final long kugouId;
    final FollowClickListener clickListener;

    FollowResultAction(FollowClickListener clickListener, long kugouId) {
        this.clickListener = clickListener;
        this.kugouId = kugouId;
    }

    @Override
    public void call(Object object) {
        onFollowResult((Boolean) object);
    }

    public void onFollowResult(Boolean success) {
        EventBus.getDefault().post(new FollowChangedEvent());
        // When the holder has no listener, even a successful follow leaves the button unchanged.
        if (clickListener.holder.listener != null && success) {
            clickListener.holder.listener.onFollowChanged(kugouId, true);
            clickListener.holder.setFollowedState(kugouId == UserPrefs.getValidUserId());
        }
    }
}
