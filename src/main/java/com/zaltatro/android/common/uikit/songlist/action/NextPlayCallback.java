/*
 * Runs when the insert-song animation ends and passes the clicked song to
 * PlaybackServiceUtil.playMusic for the fragment's page. It reads the song from the
 * NextPlayClickListener that created it, and any exception is printed, not rethrown.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 下一首播动画后回调
 */
class NextPlayCallback implements ActionSheetHelper.ActionSheetCallback {
    final NextPlayClickListener clickListener;
    final DelegateFragment fragment;

    NextPlayCallback(NextPlayClickListener clickListener, DelegateFragment fragment) {
        this.clickListener = clickListener;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd() {
        try {
            Initiator initiator = Initiator.of(fragment.getPageKey());
            PlaybackServiceUtil.playMusic(fragment.getContext(), clickListener.music, false, initiator, fragment.getContext().getMusicFeesDelegate());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
